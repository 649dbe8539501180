/*
 * One process-wide object holding the faces FontHolder creates.
 */
package com.ixvodex.media.utils

object MyFont : FontHolder()
