/*
 * Shows up to four live device streams side by side in a full-screen grid, with each slot restored
 * on launch to the device it last showed. fetchDeviceList loads the devices, and init sets up each
 * slot's listeners and starts playback for a restored device. Each slot is keyed by its
 * MultiPlayerView's hashCode in playerMap and viewModel.deviceMap. play builds a LivePlayer bound
 * to the slot's surface and replaces any older player, while releasePlayer tears it down and
 * blanks the surface. onResume and onPause resume and pause every player, and onDestroy saves each
 * slot's serial under "multi_player_1" to "multi_player_4" before releasing all players.
 */
package com.belvivik.android.store.devices.live

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.widget.MultiPlayerView
import app.ui.binding.ActivityMultiLiveBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Desc: 多实时监控
 */
class MultiLiveActivity : BaseActivity() {

    private var _binding: ActivityMultiLiveBinding? = null
    /**
     * Throws if read before onCreate assigns _binding, so every binding access must come after
     * inflation.
     */
    private val binding get() = _binding!!

    private val viewModel: LiveDeviceMapViewModel by viewModels()
    /**
     * Keyed by the slot view's hashCode. A null value marks a slot that was closed, and a missing
     * key marks a slot that never played.
     */
    private val playerMap = mutableMapOf<Int, LivePlayer?>()
    /**
     * Taken from the first slot's surface at creation, and written back into whichever slot is
     * closed, so all empty slots share that ratio.
     */
    private var originalDimensionRatio: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityMultiLiveBinding.inflate(layoutInflater)
        setContentView(binding.rootView, true)
        BarUtils.setNavBarVisibility(this, false)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Activity-scoped ViewModel state can outlive this activity's views. Clearing it drops
        // entries keyed by hash codes of views that no longer exist.
        viewModel.deviceMap.clear()
        // The safe cast leaves this null when the surface is not laid out in a ConstraintLayout.
        originalDimensionRatio = (binding.playerView1.surfaceView?.layoutParams as? ConstraintLayout.LayoutParams)?.dimensionRatio

        binding.landscapeBackBtn.setOnClickListener { finish() }
        fetchDeviceList()
    }

    private fun fetchDeviceList() {
        val disposable = DeviceApi.instance.fetchDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(this)
                .checkError()
                .extractData()
                .subscribe({
                    // Hub entries of type B0210 are replaced by their paired devices, or by
                    // nothing if none are paired, and any B0210 left is then dropped. For example,
                    // [hub(paired A, B), C] becomes [A, B, C].
                    val devices = it.flatMap { d ->
                        if (d.type == DeviceType.B0210) (d.pairedDevices ?: listOf()) else listOf(d)
                    }.filterNot { d -> d.type == DeviceType.B0210 }
                    // Restore the device last shown in each slot
                    init(binding.playerView1, binding.closeView1, binding.addView1, devices.firstOrNull { d -> d.sn == SPStaticUtils.getString("multi_player_1") })
                    // A slot whose saved serial is missing, or no longer in the list, gets null,
                    // so it is wired up but left empty.
                    init(binding.playerView2, binding.closeView2, binding.addView2, devices.firstOrNull { d -> d.sn == SPStaticUtils.getString("multi_player_2") })
                    init(binding.playerView3, binding.closeView3, binding.addView3, devices.firstOrNull { d -> d.sn == SPStaticUtils.getString("multi_player_3") })
                    init(binding.playerView4, binding.closeView4, binding.addView4, devices.firstOrNull { d -> d.sn == SPStaticUtils.getString("multi_player_4") })
                }, {
                    // Any error in the chain, including those raised by checkError, ends in this
                    // dialog and closes the activity when the dialog is dismissed.
                    showDialogMessage(getString(R.string.something_wrong)) { finish() }
                })
        addToComposite(disposable, mDisposables)
    }

    /**
     * The suppression covers setOnTouchListener below, whose listener is not paired with
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun init(playerView: MultiPlayerView, closeView: ImageView, addView: ImageView, device: Device?) {
        playerView.setState(MultiPlayerView.LivePlayState.READY)
        playerView.setTextClickableCall {
            // The help link reads the type from deviceMap, not from the view tag. A slot with no
            // entry there opens nothing.
            viewModel.deviceMap.get(playerView.hashCode())?.type?.let { type ->
                WebViewActivity.start(this, DeviceHelpUrls.getUrl(type))
            }
        }
        playerView.setRetryClickableCall {
            // Restarts the slot's existing player with the same argument used everywhere else, and
            // does nothing for an empty slot.
            playerMap[playerView.hashCode()]?.startPlay(1)
        }
        // A double tap opens the single-device live screen for the device in the tag. An empty
        // slot has a null tag and ignores it.
        playerView.setOnTouchListener(DoubleTapListener(this) {
            (playerView.tag as? Device)?.let { device ->
                LiveActivity.start(this, device.sn, device.name, device.type, device.connectParams)
            }
        })

        // Reattaches and detaches the player as the surface is recreated, for example after the
        // activity goes to the background. play also sets the surface directly, because the
        // surface may already exist when a player is created.
        playerView.surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                playerMap[playerView.hashCode()]?.setSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                playerMap[playerView.hashCode()]?.releaseSurface()
            }
        })

        closeView.setOnClickListener {
            releasePlayer(playerView)
            closeView.visibility = View.GONE
            addView.visibility = View.VISIBLE
        }
        addView.setOnClickListener {
            // Closed slots keep a null entry, which is skipped, so this counts only slots that
            // hold a player. At three or more, the picker opens from the tip dialog's callback instead of
            // directly.
            if (playerMap.values.filterNotNull().size >= 3) {
                // The picker opens only after the tip dialog is dismissed.
                showDialogMessage(getString(R.string.multi_live_tip)){
                    MultiChoosePicker.show(playerView.hashCode(), supportFragmentManager) { d ->
                        play(playerView, d)
                        addView.visibility = View.GONE
                        closeView.visibility = View.VISIBLE
                    }
                }
            } else {
                MultiChoosePicker.show(playerView.hashCode(), supportFragmentManager) { d ->
                    play(playerView, d)
                    addView.visibility = View.GONE
                    closeView.visibility = View.VISIBLE
                }
            }
        }

        // Only devices restored at startup are recorded in deviceMap here. Devices picked later go
        // through play alone.
        if (device != null) {
            viewModel.deviceMap.put(playerView.hashCode(), device)
            play(playerView, device)
            addView.visibility = View.GONE
            closeView.visibility = View.VISIBLE
        }
    }

    /**
     * view.tag carries the device, which onDestroy reads to save the serial.
     */
    fun play(view: MultiPlayerView, device: Device) {
        view.tag = device
        view.surfaceView?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            // Each device type brings its own ratio, so the surface matches that stream's shape
            // until releasePlayer restores the original.
            params.dimensionRatio = device.type.videoDimensionRatio
            it.layoutParams = params
        }
        val player = LivePlayer(device.sn, device.type, device.connectParams, this, object : LivePlayer.Listener {
            override fun onStartLoading(player: LivePlayer) {
                view.setState(MultiPlayerView.LivePlayState.LOADING)
            }

            override fun onPlayFailed(player: LivePlayer, error: Throwable) {
                view.setState(MultiPlayerView.LivePlayState.FAILED)
            }

            override fun onFinishLoading(player: LivePlayer) {
                view.setState(MultiPlayerView.LivePlayState.PLAYING)
            }
        }).apply {
            // The player is prepared, muted, started and then given the surface, so every slot
            // starts silent.
            prepare()
            setMute(true)
            startPlay(1)
            setSurface(view.surfaceView!!.holder.surface)
        }
        // The previous player, if any, is released only after the new one is built, so replacing a
        // slot's device does not leave the old stream running.
        playerMap[view.hashCode()]?.release()
        playerMap[view.hashCode()] = player
    }

    override fun onResume() {
        super.onResume()
        // Slots that are empty or closed have no player here, so the safe call skips them.
        playerMap[binding.playerView1.hashCode()]?.startPlay(1)
        playerMap[binding.playerView2.hashCode()]?.startPlay(1)
        playerMap[binding.playerView3.hashCode()]?.startPlay(1)
        playerMap[binding.playerView4.hashCode()]?.startPlay(1)
    }

    override fun onPause() {
        super.onPause()
        playerMap[binding.playerView1.hashCode()]?.pause()
        playerMap[binding.playerView2.hashCode()]?.pause()
        playerMap[binding.playerView3.hashCode()]?.pause()
        playerMap[binding.playerView4.hashCode()]?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // An empty slot has a null tag, so its key gets a null serial, which matches no device on
        // the next fetchDeviceList.
        SPStaticUtils.put("multi_player_1", (binding.playerView1.tag as? Device)?.sn)
        SPStaticUtils.put("multi_player_2", (binding.playerView2.tag as? Device)?.sn)
        SPStaticUtils.put("multi_player_3", (binding.playerView3.tag as? Device)?.sn)
        SPStaticUtils.put("multi_player_4", (binding.playerView4.tag as? Device)?.sn)
        playerMap[binding.playerView1.hashCode()]?.release()
        playerMap[binding.playerView2.hashCode()]?.release()
        playerMap[binding.playerView3.hashCode()]?.release()
        playerMap[binding.playerView4.hashCode()]?.release()
    }

    private fun releasePlayer(view: MultiPlayerView) {
        // The steps below reverse play: READY state, original ratio, no tag, and the player
        // detached and released.
        view.setState(MultiPlayerView.LivePlayState.READY)
        view.surfaceView?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = originalDimensionRatio
            it.layoutParams = params
        }
        view.tag = null
        val code = view.hashCode()
        playerMap[code]?.releaseSurface()
        playerMap[code]?.release()
        // A null entry is kept rather than removing the key, and the addView count filters it out.
        playerMap[code] = null
        // The null entry makes the help link in init find no type for this slot.
        viewModel.deviceMap.put(code, null)
        // Clear the last frame from the surface
        val holder = view.surfaceView!!.holder
        val canvas = holder.lockCanvas()
        canvas.drawColor(Color.BLACK)
        holder.unlockCanvasAndPost(canvas)
    }
}
