/*
 * Holds one media item's fields in a serializable form, and groups typed lists of audio, image or
 * video items by the folder that contains each item's path. The copy constructor copies every
 * field except isSelected. The three grouping methods share one pattern and keep each item's input
 * order within its folder.
 */
package com.ixvodex.media.media

import com.ixvodex.media.file.FileUtility

import java.io.File
import java.io.Serializable

open class MediaData : Serializable {
    var id: Long = 0
    var data: String? = null
    var dateAdd: Long = 0
    var dateMod: Long = 0
    var displayName: String? = null
    var size = 0
    var height = 0
    var width = 0
    var uri: String? = null
    var isSelected = false

    constructor() {}
    /**
     * isSelected is not copied, so a copy always starts unselected.
     */
    constructor(data: MediaData) {
        id = data.id
        this.data = data.data
        dateAdd = data.dateAdd
        dateMod = data.dateMod
        displayName = data.displayName
        size = data.size
        height = data.height
        width = data.width
        uri = data.uri
    }

    override fun toString(): String {
        // The size is passed through FileUtility.convertFileSize rather than printed as a raw
        // number.
        return "ID : $id PATH : $data SIZE : " + FileUtility.convertFileSize(size)
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps older serialized instances readable while this value
         * stays unchanged.
         */
        private const val serialVersionUID = -7583858625911804020L
        /**
         * Each item is keyed by File(data).parent. For example, /a/b.mp3 and /a/c.mp3 both land
         * under "/a" in input order. A bare file name has a null parent, so it is grouped under
         * the null key. A null data path makes the File constructor throw.
         */
        fun groupAudioData(files: ArrayList<AudioData>): HashMap<String, ArrayList<AudioData>> {
            val datas = HashMap<String, ArrayList<AudioData>>()
            for (data in files) {
                val file = File(data.data)
                val list = datas[file.parent]
                if (list == null) {
                    val l = ArrayList<AudioData>()
                    l.add(data)
                    datas[file.parent] = l
                } else list.add(data)
            }
            return datas
        }

        /**
         * Same grouping by parent folder as groupAudioData, applied to image items.
         */
        fun groupImageData(files: ArrayList<ImageData>): HashMap<String, ArrayList<ImageData>> {
            val datas = HashMap<String, ArrayList<ImageData>>()
            for (data in files) {
                val file = File(data.data)
                val list = datas[file.parent]
                if (list == null) {
                    val l = ArrayList<ImageData>()
                    l.add(data)
                    datas[file.parent] = l
                } else list.add(data)
            }
            return datas
        }

        /**
         * Same grouping by parent folder as groupAudioData, applied to video items.
         */
        fun groupVideoData(files: ArrayList<VideoData>): HashMap<String, ArrayList<VideoData>> {
            val datas = HashMap<String, ArrayList<VideoData>>()
            for (data in files) {
                val file = File(data.data)
                val list = datas[file.parent]
                if (list == null) {
                    val l = ArrayList<VideoData>()
                    l.add(data)
                    datas[file.parent] = l
                } else list.add(data)
            }
            return datas
        }
    }
}
