/*
 * Pager adapter with six fixed pages. All of them are built once in init and kept in listView,
 * whose index is the page position. instantiateItem attaches the stored view and returns that same
 * view as the page key. isViewFromObject matches it by identity, and destroyItem only detaches it.
 * The library and playlist pages share a popup behaviour: they fade listFile's
 * fragment_list_file_background in and out. The playlist page's add-song request starts an
 * activity through listFile, so any result comes back to that fragment.
 */
package com.ixvodex.media.fragment

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.activity.AddSongActivity
import com.ixvodex.media.activity.AddVideoToPlaylist
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.view.FolderView
import com.ixvodex.media.view.ListAudioView
import com.ixvodex.media.view.ListAudioViewListener
import com.ixvodex.media.view.ListFavoriteView
import com.ixvodex.media.view.ListFavoriteViewListener
import com.ixvodex.media.view.YoutubeTabHome

class ViewPagerListItemAdapter(val context: Context, val callback : FolderView.OnClickFile, val listFile: ListFile) : PagerAdapter() {

    /**
     * Shared source of the sorted music lists loaded into the audio pages.
     */
    val dataHolder = DataHolder.instance
    /**
     * Page order here must match getPageTitle and the index casts below: 0 library, 1 YouTube, 2
     * playlist, 3 album, 4 artist, 5 folder.
     */
    val listView = ArrayList<FolderView>()

    init {
        listView.add(ListAudioView(context,
            object : ListAudioViewListener {
                // Fades the dim background to alpha 1 over 400 ms. It is made VISIBLE at animation
                // start so the fade can be seen. getView()!! throws if the fragment has no view.
                override fun onOpenPopup() {
                    listFile.getView()!!.findViewById<View>(R.id.fragment_list_file_background).animate().setDuration(400).alpha(1f).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {

                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            listFile.getView()?.let {
                                it.findViewById<View>(R.id.fragment_list_file_background)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                        }
                    }).start()
                }

                // Fades the background to alpha 0 and sets GONE only in onAnimationEnd, so it
                // stays visible while fading. A cancelled fade leaves it VISIBLE.
                override fun onClosePopup() {
                    listFile.getView()!!.findViewById<View>(R.id.fragment_list_file_background).animate().setDuration(400).alpha(0f).setListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            listFile.getView()?.let {
                                it.findViewById<View>(R.id.fragment_list_file_background)?.let {
                                    it.visibility = View.GONE
                                }
                            }
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }
                    }).start()
                }
            }))
        // Page 1 gets no file list and no click callback below.
        listView.add(YoutubeTabHome(context))
        listView.add(ListFavoriteView(context, object : ListFavoriteViewListener {
            // The playlist type picks which activity to start. Both paths send playlistId and
            // request code 1235, so listFile's result handler gets the same code for either one.
            override fun onClickAddSong(playlistId: Long, isYoutubeList: Boolean) {
                if (isYoutubeList) {
                    val intent = Intent(context, AddVideoToPlaylist::class.java)
                    intent.putExtra("playlistId", playlistId)
                    listFile.startActivityForResult(intent, 1235)
                } else {
                    val intent = Intent(context, AddSongActivity::class.java)
                    intent.putExtra("playlistId", playlistId)
                    listFile.startActivityForResult(intent, 1235)
                }
            }

            // Same dimming as the library page's popup, at the same 400 ms duration.
            override fun onOpenPopup() {
                listFile.getView()!!.findViewById<View>(R.id.fragment_list_file_background).animate().setDuration(400).alpha(1f).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {

                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        listFile.getView()?.let {
                            it.findViewById<View>(R.id.fragment_list_file_background)?.let {
                                it.visibility = View.VISIBLE
                            }
                        }
                    }
                }).start()
            }

            // The GONE step waits for onAnimationEnd, so a fade that is cancelled leaves the
            // background visible.
            override fun onClosePopup() {
                listFile.getView()!!.findViewById<View>(R.id.fragment_list_file_background).animate().setDuration(400).alpha(0f).setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        listFile.getView()?.let {
                            it.findViewById<View>(R.id.fragment_list_file_background)?.let {
                                it.visibility = View.GONE
                            }
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                }).start()
            }
        }))
        // Pages 3, 4 and 5. Once all six exist, pages 0, 3, 4 and 5 get the name, album, artist
        // and folder lists with modes 4, 3, 2 and 1. The callback is added to every page except
        // index 1.
        listView.add(ListAudioView(context))
        listView.add(ListAudioView(context))
        listView.add(ListAudioView(context))

        //1: folder view,  2: artist view, 3: album view , 4: audio View Title
        (listView[0] as ListAudioView).setFileList(dataHolder.getListMusicByName(), 4)
        (listView[3] as ListAudioView).setFileList(dataHolder.getListMusicByAlbum(), 3)
        (listView[4] as ListAudioView).setFileList(dataHolder.getListMusicByArtist(), 2)
        (listView[5] as ListAudioView).setFileList(dataHolder.getListMusicByFolder(), 1)

        (listView[0] as ListAudioView).addOnClickFile(callback)
        (listView[2] as ListFavoriteView).addOnClickFile(callback)
        (listView[3] as ListAudioView).addOnClickFile(callback)
        (listView[4] as ListAudioView).addOnClickFile(callback)
        (listView[5] as ListAudioView).addOnClickFile(callback)
    }

    /**
     * Identity works because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Positions follow the listView order. Any position outside 0–5 has no title.
     */
    override fun getPageTitle(position: Int): String? {
        return when (position) {
            0 -> context.getString(R.string.home_bottom_bar_title_library)
            1 -> context.getString(R.string.home_bottom_bar_title_youtube)
            2 -> context.getString(R.string.home_bottom_bar_title_playlist)
            3 -> context.getString(R.string.home_bottom_bar_title_album)
            4 -> context.getString(R.string.home_bottom_bar_title_artist)
            5 -> context.getString(R.string.home_bottom_bar_title_folder)
            else -> null
        }
    }

    /**
     * Fixed at 6, which must stay equal to listView's size, or instantiateItem would index past
     * it.
     */
    override fun getCount(): Int {
        return 6
    }

    /**
     * The view is only detached, and it stays in listView, so its state survives until the pager
     * shows it again.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * The same instance is reused each time. It must have no parent when added, or addView throws
     * IllegalStateException, which is why destroyItem removes it first.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        collection.addView(listView[position])
        return listView[position]
    }

}
