/*
 * Hands the preset tapped in SelectEqAdapter to its owner.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.setting.model.EqSetting;

public interface SelectEqAdapterListener {
    void onClick(EqSetting item);
}
