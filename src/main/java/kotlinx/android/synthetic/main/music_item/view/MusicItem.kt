// Replaces the kotlin-android-extensions synthetic properties of layout music_item (the plugin is gone from Kotlin).
package kotlinx.android.synthetic.main.music_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.converter.mp3player.videotomp3.R

val View.fileName: TextView get() = findViewById(R.id.fileName)
val View.fileSize: TextView get() = findViewById(R.id.fileSize)
val View.fileType: TextView get() = findViewById(R.id.fileType)
val View.audioImage: ImageView get() = findViewById(R.id.audioImage)
val View.btnFileOption: ImageView get() = findViewById(R.id.btnFileOption)
val View.linearLayoutMusicFile: ConstraintLayout get() = findViewById(R.id.linearLayoutMusicFile)
