/*
 * Builds the six pages of the player screen's pager: a rotating album-art page at position 0, then
 * equalizer, bass booster, visualizer, lyric and settings pages. Each page is built once in
 * instantiateItem and stored in mapViewgroup by position. Later calls re-add the stored page, and
 * destroyItem only detaches it, so page views and their state outlive paging. Building pages also
 * writes views into the shared PlayerFragment (album image, titles, ads, alarm label, equalizer
 * tab, visualizer, lyric) so the fragment can update them later. The album page loads cover or
 * YouTube thumbnail art with Glide and hosts a sleep-timer dialog that stores its choice in
 * Settings and then calls setUpTimer on the application.
 */
package com.ixvodex.media.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.converter.mp3player.videotomp3.R
import com.huyanh.base.ads.BannerExt
import com.huyanh.base.ads.BannerExtListener
import com.ixvodex.media.activity.EqSelectActivity
import com.ixvodex.media.activity.PlayingListActicity
import com.ixvodex.media.activity.PlayingListYoutubeActicity
import com.ixvodex.media.manager.Settings
import com.ixvodex.media.service.OverlayServiceYoutube
import com.ixvodex.media.view.BoosterSetting
import com.ixvodex.media.view.EqSettingListener
import com.ixvodex.media.view.EqTabSetting
import com.ixvodex.media.view.SettingTab
import com.ixvodex.media.view.VisualizerExt
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * The adapter reads playerFragment's context, activity and application while building pages, and
 * several calls use context!! or activity!!. Pages must therefore be instantiated while the
 * fragment is attached, or those calls throw.
 */
class InformationPagerAdapter(val playerFragment: PlayerFragment) : PagerAdapter() {
    /**
     * Built pages keyed by pager position. Entries are never removed, so each position is built at
     * most once per adapter and later requests reuse the same view.
     */
    private val mapViewgroup: HashMap<Int, ViewGroup> = HashMap()
    val onItemClickListener: ArrayList<((view: View, path: String) -> Unit)> = ArrayList()
    /**
     * Forwards a resume to the cached equalizer and booster pages only. Positions not yet
     * instantiated are skipped, and the other page types get nothing.
     */
    fun onResume() {
        for ((_, view) in mapViewgroup) {
            if (view is EqTabSetting) {
                view.onResume()
            }
            if (view is BoosterSetting) {
                view.onResume()
            }
        }
    }

    /**
     * Returns the page view itself as the key object, which isViewFromObject then matches by
     * identity.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        // Reuse path: a cached page is refreshed and reattached instead of rebuilt. This relies on
        // destroyItem having removed it from the container first, since a view can have only one
        // parent.
        if (mapViewgroup.containsKey(position)) {
            val viewGroup: ViewGroup = mapViewgroup[position]!!
            if (viewGroup is EqTabSetting) {
                // On reuse the equalizer tab gets updateCurrent and then onResume, and the booster
                // gets only onResume. Pages 0, 3, 4 and 5 are reattached unchanged.
                viewGroup.updateCurrent()
                viewGroup.onResume()
            }
            if (viewGroup is BoosterSetting) {
                viewGroup.onResume()
            }
            collection.addView(viewGroup)
            return viewGroup
        }
        var page: ViewGroup? = null


        when (position) {
            // Position 0, and any position outside 1..5, builds the album page. Its views are
            // stored on playerFragment only here, on first build. Reuse keeps the same view
            // objects, so those fragment fields keep pointing at the attached views.
            !in 1..5 -> {
                page = LayoutInflater.from(playerFragment.activity).inflate(R.layout.rotate_album, collection, false) as ViewGroup
                playerFragment.imgAlbum = page.findViewById(R.id.imgAlbum)
                playerFragment.imgDiscQue = page.findViewById(R.id.imgDiscQue)
                playerFragment.rlAds = page.findViewById(R.id.rotate_album_rlAds)
                //tvName
                playerFragment.tvArtName = page.findViewById(R.id.rotate_album_tvName)
                // The typeface is applied only if the view exists in the inflated layout. A null
                // application or baseTypeface passes null through to the typeface.
                if (playerFragment.tvArtName != null) {
                    playerFragment.tvArtName!!.typeface = playerFragment.mainApplication?.baseTypeface?.regular
                }
                playerFragment.tvArtArtist = page.findViewById(R.id.rotate_album_tvArtist)
                if (playerFragment.tvArtArtist != null) {
                    playerFragment.tvArtArtist!!.typeface = playerFragment.mainApplication?.baseTypeface?.medium
                }
                // Title and artist text already held on the fragment are copied in, so a page
                // built after a track started still shows them.
                if (playerFragment.artName != null)
                    playerFragment.tvArtName?.text = playerFragment.artName
                if (playerFragment.artArtist != null)
                    playerFragment.tvArtArtist?.text = playerFragment.artArtist
                // With no current track data, or album art stored as the text "null", the disc
                // drawable is loaded and the application's currentBackground image fills the
                // background view.
                if (playerFragment.myActivity?.currentData == null || playerFragment.myActivity?.currentData!!.albumArt == "null") {
                    Glide.with(playerFragment.context!!).load(R.drawable.ic_disc).apply(RequestOptions.circleCropTransform()).into(playerFragment.simpleTarget as SimpleTarget<Drawable>)
                    playerFragment.view?.findViewById<ImageView>(R.id.fragment_player_ivBg)!!.setImageResource(playerFragment.mainApplication!!.currentBackground)
                } else {
                    // With album art, the same source is loaded twice: circle-cropped into the
                    // fragment's simpleTarget, and blurred into fragment_player_ivBg. That view is
                    // looked up in the fragment's root view, not in this page.
                    Glide.with(playerFragment.context!!).load(playerFragment.myActivity?.currentData!!.albumArt!!).apply(RequestOptions.circleCropTransform()).into(playerFragment.simpleTarget as SimpleTarget<Drawable>)
                    Glide.with(playerFragment.context!!).load(playerFragment.myActivity?.currentData!!.albumArt!!).apply(RequestOptions.bitmapTransform(BlurTransformation(24, 3))).into(playerFragment.view?.findViewById<ImageView>(R.id.fragment_player_ivBg)!!)

                }
                // The disc animation follows the player service: startAnimationExt while
                // isPlaying, clearAnimation otherwise. With no service, the animation is left as
                // it is.
                if (playerFragment.mService != null) {
                    if (playerFragment.mService!!.isPlaying) {
                        playerFragment.imgAlbum?.startAnimationExt()
                    } else {
                        playerFragment.imgAlbum?.clearAnimation()
                    }
                }
                // init thumbnail ads
                val thumbnailAds = page.findViewById<BannerExt>(R.id.rotate_album_thumbnailAds)
                // The banner is kept on the fragment as thumbnailAds whether or not an ad is
                // requested below.
                playerFragment.thumbnailAds = thumbnailAds
                // When the YouTube overlay service and its player view both exist, YouTube artwork
                // is loaded into the same target and background after the local art above, and no
                // banner ad is requested. Otherwise the banner in this page is loaded.
                if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube?.youtubePlayerViewExt != null) {
                    try {
                        // The round thumbnail is loaded only while imgAlbum is visible, that is,
                        // not hidden by a loaded ad; the blurred background is always loaded. Any
                        // exception in this block, such as a null currentYoutubeItem hitting !!,
                        // is caught and the rest of the block is skipped.
                        if (playerFragment.imgAlbum!!.visibility == View.VISIBLE)
                            Glide.with(playerFragment.context!!).load(playerFragment.mainApplication?.currentYoutubeItem!!.thumbnail).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(playerFragment.simpleTarget as SimpleTarget<Drawable>)
                        Glide.with(playerFragment.context!!).load(playerFragment.mainApplication?.currentYoutubeItem!!.thumbnail_disc).apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)).placeholder(playerFragment.mainApplication!!.currentBackground)).into(playerFragment.view?.findViewById<ImageView>(R.id.fragment_player_ivBg)!!)
                        // In this branch the animation follows the YouTube tracker: it runs only
                        // in state PLAYING, and every other player state clears it.
                        if (OverlayServiceYoutube.overlayServiceYoutube?.youtubePlayerViewExt!!.youTubePlayerTracker.state == PlayerConstants.PlayerState.PLAYING) {
                            playerFragment.imgAlbum!!.startAnimationExt()
                        } else {
                            playerFragment.imgAlbum!!.clearAnimation()
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // When the ad loads, the disc and queue images are hidden and the ad container
                    // is shown, so ad and disc are not shown together. The visibility checks make
                    // a repeated callback change nothing.
                    thumbnailAds.loadAds(object : BannerExtListener {
                        override fun onLoaded() {
                            if (playerFragment.imgAlbum != null && playerFragment.imgAlbum!!.visibility == View.VISIBLE) {
                                playerFragment.imgAlbum?.clearAnimation()
                                playerFragment.imgAlbum?.visibility = View.GONE
                                playerFragment.imgDiscQue?.visibility = View.GONE
                            }
                            // rlAds is switched only from INVISIBLE; a container that is already
                            // VISIBLE or GONE is left alone.
                            if (playerFragment.rlAds != null && playerFragment.rlAds!!.visibility == View.INVISIBLE) {
                                playerFragment.rlAds!!.visibility = View.VISIBLE
                            }
                        }
                    })
                }
                // init playing list image view
                val playingList = page.findViewById<ImageView>(R.id.rotate_album_ivPlayingList)
                // The playing-list button is optional in the layout; without it, no listener is
                // set.
                if (playingList != null) {
                    playingList.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The target list is chosen at tap time. The YouTube playing list
                            // opens whenever the overlay service instance exists, even without a
                            // player view; otherwise the local playing list opens.
                            if (OverlayServiceYoutube.overlayServiceYoutube != null) {
                                val intent = Intent(playerFragment.context, PlayingListYoutubeActicity::class.java)
                                playerFragment.context!!.startActivity(intent)
                            } else {
                                val intent = Intent(playerFragment.context, PlayingListActicity::class.java)
                                playerFragment.context!!.startActivity(intent)
                            }
                        }
                    })
                }
                // init alarm
                playerFragment.textViewAlarm = page.findViewById(R.id.rotate_album_tvAlarm)
                // The alarm icon opens the sleep-timer dialog. Its state lives in two locals,
                // selected_position and last_one, which are captured by every row listener until
                // OK. Any exception while building the dialog is caught, and the tap then has no
                // further effect.
                page.findViewById<ImageView>(R.id.rotate_album_ivAlarm).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        try {
                            val builder = AlertDialog.Builder(playerFragment.context!!)
                            val dialogView: View? = playerFragment.activity!!.layoutInflater?.inflate(R.layout.dialog_alarm, null)
                            // Both values start from Settings. The stored position can be 5 after
                            // a custom pick.
                            var last_one = Settings.isLastOneTimer()
                            var selected_position = Settings.positionLastPick()
                            builder.setView(dialogView!!)
                            builder.setCancelable(true)
                            val dialog = builder.create()
                            // The dialog is shown before its rows are styled and wired. All later
                            // lookups go through dialogView, the view the dialog displays.
                            dialog.show()
                            // The unchecked look is set only when last_one is false; when it is
                            // true, the layout's own drawable and colour are kept.
                            if (!last_one) {
                                dialogView.findViewById<ImageView>(R.id.dialog_alarm_last_one_iv)?.setImageResource(R.drawable.alarm_ic_cb)
                                dialogView.findViewById<TextView>(R.id.dialog_alarm_last_one_tv)?.setTextColor(Color.BLACK)
                            }
                            // Only positions 0 to 4 get a highlighted row on open. A stored 5 from
                            // a custom pick, or any other value, opens with no row highlighted.
                            when (selected_position) {
                                0 -> {
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_10_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_10_tv)?.setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                }
                                1 -> {
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_20_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_20_tv)?.setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                }
                                2 -> {
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_30_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_30_tv)?.setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                }
                                3 -> {
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_60_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_60_tv)?.setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                }
                                4 -> {
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_off_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_off_tv)?.setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                }
                            }
                            // Each preset row highlights itself, resets the other five rows
                            // (custom included) to the unselected look, and writes its position to
                            // Settings at once. The pick is therefore stored even if the dialog is
                            // then cancelled, while the end time is set only on OK. The listener
                            // returns early if the fragment has lost its context.
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_10)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (playerFragment.context == null)
                                        return
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_10_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_10_tv).setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_20_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_20_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_30_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_30_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_60_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_60_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_custom_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_custom_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_off_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_off_tv).setTextColor(Color.BLACK)
                                    selected_position = 0
                                    Settings.setPositionLastPick(selected_position)
                                }
                            })
                            // Same pattern as the row above with position 1. When adding an
                            // option, every listener must reset the full set of rows, or two rows
                            // can look selected.
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_20)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (playerFragment.context == null)
                                        return
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_20_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_20_tv).setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_10_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_10_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_30_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_30_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_60_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_60_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_custom_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_custom_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_off_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_off_tv).setTextColor(Color.BLACK)
                                    selected_position = 1
                                    Settings.setPositionLastPick(selected_position)
                                }
                            })
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_30)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (playerFragment.context == null)
                                        return
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_30_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_30_tv).setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_20_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_20_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_10_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_10_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_60_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_60_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_custom_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_custom_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_off_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_off_tv).setTextColor(Color.BLACK)
                                    selected_position = 2
                                    Settings.setPositionLastPick(selected_position)
                                }
                            })
                            // Same pattern for position 3; the row order in each listener differs,
                            // but all six rows are covered.
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_60)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (playerFragment.context == null)
                                        return
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_60_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_60_tv).setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_20_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_20_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_30_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_30_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_10_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_10_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_custom_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_custom_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_off_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_off_tv).setTextColor(Color.BLACK)
                                    selected_position = 3
                                    Settings.setPositionLastPick(selected_position)
                                }
                            })
                            // The custom row closes this dialog and hands over to popupTimerCustom
                            // with the current checkbox state. Unlike the preset rows, it skips
                            // the context check and leaves selected_position unchanged, and this
                            // dialog's OK can no longer be tapped.
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_custom)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                    playerFragment.popupTimerCustom(last_one)
                                    // 5, not 4: 4 is the Off row, and OK on it would cancel this timer.
                                    Settings.setPositionLastPick(5)
                                }
                            })
                            // Off row, position 4, with the same highlighting pattern. On OK, it
                            // stores 0 as the end time.
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_off)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (playerFragment.context == null)
                                        return
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_off_iv)?.setImageResource(R.drawable.alarm_ic_selected)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_off_tv).setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_20_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_20_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_30_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_30_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_60_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_60_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_custom_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_custom_tv).setTextColor(Color.BLACK)
                                    dialogView.findViewById<ImageView>(R.id.dialog_alarm_10_iv)?.setImageResource(R.drawable.alarm_ic_unselect)
                                    dialogView.findViewById<TextView>(R.id.dialog_alarm_10_tv).setTextColor(Color.BLACK)
                                    selected_position = 4
                                    Settings.setPositionLastPick(selected_position)
                                }
                            })
                            // The checkbox toggles only the local last_one and its look. Settings
                            // receives it on OK, or through the popupTimerCustom argument, so
                            // Cancel leaves the stored value unchanged.
                            dialogView.findViewById<LinearLayout>(R.id.dialog_alarm_last_one)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    last_one = !last_one
                                    if (last_one) {
                                        dialogView.findViewById<ImageView>(R.id.dialog_alarm_last_one_iv)?.setImageResource(R.drawable.alarm_ic_cb_checked)
                                        dialogView.findViewById<TextView>(R.id.dialog_alarm_last_one_tv)?.setTextColor(ContextCompat.getColor(playerFragment.context!!, R.color.alarm_text))
                                    } else {
                                        dialogView.findViewById<ImageView>(R.id.dialog_alarm_last_one_iv)?.setImageResource(R.drawable.alarm_ic_cb)
                                        dialogView.findViewById<TextView>(R.id.dialog_alarm_last_one_tv)?.setTextColor(Color.BLACK)
                                    }
                                }
                            })
                            // Cancel only dismisses; a preset position already written to Settings
                            // by a row tap stays written.
                            dialogView.findViewById<TextView>(R.id.dialog_alarm_tvCancel)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                }
                            })
                            // OK dismisses the dialog, then stores the end time as an absolute
                            // clock time in milliseconds.
                            dialogView.findViewById<TextView>(R.id.dialog_alarm_tvOk)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                    // position 4 turns the timer off, the others are 10, 20, 30 and 60 minutes
                                    if (selected_position == 4) {
                                        Settings.setTurnOffTime(0L)
                                    } else {
                                        when (selected_position) {
                                            // Worked value: picking the 30 row gives position 2,
                                            // so the end time is now + 1,800,000 ms, which is 30 ×
                                            // 60 × 1000. A selected_position of 5 read from
                                            // Settings matches no branch, so the stored end time
                                            // stays unchanged while the two calls below still run.
                                            0 -> Settings.setTurnOffTime(System.currentTimeMillis() + 600000)
                                            1 -> Settings.setTurnOffTime(System.currentTimeMillis() + 1200000)
                                            2 -> Settings.setTurnOffTime(System.currentTimeMillis() + 1800000)
                                            3 -> Settings.setTurnOffTime(System.currentTimeMillis() + 3600000)
                                        }
                                    }
                                    // The checkbox is saved and setUpTimer is called on every OK,
                                    // including off. setUpTimer runs after both Settings writes,
                                    // so it sees the new end time and checkbox value.
                                    Settings.setLastOneTimer(last_one)
                                    playerFragment.mainApplication?.setUpTimer()
                                }
                            })
                        } catch (e: Exception) {
                        }

                    }
                })
            }
            // Equalizer page, kept on playerFragment.eqTabSetting. Its select button starts
            // EqSelectActivity through the fragment, so the result is delivered to the fragment's
            // onActivityResult.
            1 -> {
                page = EqTabSetting(playerFragment.context!!)
                playerFragment.eqTabSetting = page
                page.setEqSettingListener(object : EqSettingListener {
                    override fun onClickSelectEq() {
                        val intent = Intent(playerFragment.activity, EqSelectActivity::class.java)
                        // request code for the equalizer selection result
                        playerFragment.startActivityForResult(intent, 1234)
                    }
                })


            }
            // The booster page is not stored on the fragment; it is reached only through onResume
            // and the reuse path above.
            2 -> {
                page = BoosterSetting(playerFragment.context!!)

            }
            // Visualizer page, stored on playerFragment.visualizerExt so the fragment can reach
            // it.
            3 -> {
                page = VisualizerExt(playerFragment.context!!)
                playerFragment.visualizerExt = page

            }
            4 -> {
                // Lyric page from the lyric_music layout. Its TextView is stored as
                // playerFragment.lyric and given the regular typeface.
                page = LayoutInflater.from(playerFragment.activity).inflate(R.layout.lyric_music, collection, false) as ViewGroup?
                playerFragment.lyric = page!!.findViewById<TextView>(R.id.lyric)
                playerFragment.lyric?.typeface = playerFragment.mainApplication?.baseTypeface?.regular


            }
            // Settings page, held only in mapViewgroup.
            5 -> {
                page = SettingTab(playerFragment.context!!)

            }
        }
        // Every branch assigns page, so the !! holds. The page is cached before it is attached, so
        // the next instantiateItem for this position takes the reuse path.
        mapViewgroup[position] = page!!
        collection.addView(page)
        return page
    }

    /**
     * Only detaches the view. The page stays in mapViewgroup with its state, and the fragment
     * fields still point to it, ready for reattachment.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View?)
    }

    /**
     * Six pages, positions 0 to 5.
     */
    override fun getCount(): Int {
        // Keep this count in step with the branches of instantiateItem and getPageTitle. A
        // position beyond 5 would be built as another album page and would rebind the fragment's
        // album fields.
        return 6
    }

    /**
     * Identity match works because instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    /**
     * Tab titles are fixed English strings in the same order as the pages built in
     * instantiateItem. Positions outside 0..5 get an empty title.
     */
    override fun getPageTitle(position: Int): String {
        return when (position) {
            0 -> {
                "Art"
            }
            1 -> {
                "Equalizer"
            }
            2 -> {
                "Bass"
            }
            3 -> {
                "Visualizer"
            }
            4 -> {
                "Lyric"
            }
            5 -> "Settings"
            else -> {
                ""
            }
        }
    }


}
