/*
 * Abstract LinearLayout base for folder-based audio browsing. It holds a map from folder key to
 * its AudioData list, the current folder, and integer type and state fields. Subclasses define
 * selection and back handling, and can reach the protected list of file-click listeners.
 */
package com.ixvodex.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.ixvodex.media.media.AudioData

abstract class FolderView : LinearLayout {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var view : View

    protected val onClickFileList = ArrayList<OnClickFile>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    var type = 0

    /**
     * Must be assigned before first use, the same as view.
     */
    lateinit var listFiles: HashMap<String, ArrayList<AudioData>>

    var currentFolder : String? = null

    var currentState = 0

    abstract fun setSelect(folder: String)
    /**
     * Returns an Int that the caller interprets.
     */
    abstract fun onClickBack() : Int

    /**
     * Duplicates are allowed, so one listener added twice is stored twice.
     */
    fun addOnClickFile(listener: OnClickFile) {
        onClickFileList.add(listener)
    }

    fun removeOnClickFile(listener: OnClickFile) {
        onClickFileList.remove(listener)
    }

    interface OnClickFile {
        fun onClick(audioFile: AudioData, typeList: Int, folder: String)
    }

}
