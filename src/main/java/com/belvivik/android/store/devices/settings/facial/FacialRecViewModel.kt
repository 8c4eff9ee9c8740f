/*
 * Sends face-recognition and sentry-mode commands over the p2p channel of `device` and passes each
 * result to the caller's callbacks on the main thread. Each subscription is added to one
 * CompositeDisposable, which is cleared when the ViewModel is cleared. Most methods make a single
 * p2p call. The two sound setters first turn a WAV recording into OGG inside a Single, reject
 * files over 102400 bytes, send the bytes and then delete the OGG file. When `device` or its `p2p`
 * is null, the p2p-only methods do nothing and call neither callback.
 */
package com.belvivik.android.store.devices.settings.facial

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.model.AllFacialData
import com.belvivik.android.store.model.FaceProfile
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.SoundInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.media.AudioUtil
import app.util.BooleanToIntConverter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

// Converts the WAV recording to OGG and deletes the WAV file
private fun convertWavToOggFaceSound(path: String, emitter: SingleEmitter<String>) {
	// `replace` changes every ".wav" in the path, so "/rec/a.wav" becomes "/rec/a.ogg" in the same
	// folder.
	val outFile = path.replace(".wav", ".ogg")
	// The WAV file is deleted only after the conversion returns. If the conversion throws,
	// Single.create sends the error to onError and the WAV file stays on disk.
	AudioUtil.wav2ogg(path, outFile);com.blankj.utilcode.util.FileUtils.delete(path)
	emitter.onSuccess(outFile)
}

// Converts the WAV recording to OGG and deletes the WAV file
private fun convertWavToOggSentrySound(path: String, emitter: SingleEmitter<String>) {
	val outFile = path.replace(".wav", ".ogg")
	AudioUtil.wav2ogg(path, outFile);com.blankj.utilcode.util.FileUtils.delete(path)
	emitter.onSuccess(outFile)
}

class FacialRecViewModel : ViewModel() {
	/**
	 * Must be set before any command is sent, because every p2p call goes through it.
	 */
	var device: Device? = null
	
	/**
	 * Holds the last result of getAllFacialData and is reset to null by clearAllData.
	 */
	var allFacialData: AllFacialData? = null
	
	var faceProfile: FaceProfile? = null
	
	private val disposables = CompositeDisposable()
	
	fun clearAllData(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		device?.p2p?.clearAllData()
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({
				// The callback runs before the cache is cleared, so it can still read the old
				// `allFacialData`.
				onSuccess()
				allFacialData = null
			}, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	fun getAllFacialData(successCallback: (AllFacialData) -> Unit, errorCallback: (Throwable) -> Unit) {
		device?.p2p?.getAllFacialData()
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ data ->
				allFacialData = data
				// The cache is filled before the callback runs, so the callback can read
				// `allFacialData`.
				successCallback(data)
			}, { error -> errorCallback(error) })
			?.addToComposite(disposables)
	}
	
	fun getSongList(onCallBack: (MutableList<SoundInfo>) -> Unit, onError: (Throwable) -> Unit) {
		// This is an HTTP request rather than a p2p call. It runs on the io scheduler, and its
		// result is copied into a new mutable list for the caller.
		DeviceApi.getSentrySounds()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.checkError().extractData()
			?.subscribe({ songs -> onCallBack(songs.toMutableList()) }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	fun openFace(on: Boolean, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		device?.p2p?.faceOpen(on)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ onSuccess() }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	fun openPersonalized(profileId: String, on: Boolean, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		// The flag is converted with BooleanToIntConverter here, while openFace and openSentryMode
		// pass the Boolean as it is.
		device?.p2p?.openPersonalized(BooleanToIntConverter.convert(on), profileId)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ onSuccess() }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	fun openSentryMode(on: Boolean, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		device?.p2p?.sentryModeOpen(on)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ onSuccess() }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	fun setFaceSound(profileId: String, path: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		// There is no subscribeOn, so the conversion and file reading run on the thread that calls
		// this method.
		Single.create<String> { emitter -> convertWavToOggFaceSound(path, emitter) }
			.flatMap { oggPath ->
				val oggBytes = File(oggPath).readBytes()
				val fileSizeBytes = com.blankj.utilcode.util.FileUtils.getLength(oggPath)
				// Files over 100 KB are not sent
				val isTooLarge = fileSizeBytes > 102400L
				if (isTooLarge) {
					com.blankj.utilcode.util.FileUtils.delete(oggPath)
					throw Exception("too large")
				}
				// The device reply is mapped back to the OGG path so the success handler knows
				// which file to delete.
				device?.p2p?.setFaceSound(profileId, oggBytes)?.map { oggPath }
			}
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ mapped ->
				com.blankj.utilcode.util.FileUtils.delete(mapped)
				// The OGG file is deleted before onSuccess runs. On a send error it is left on
				// disk.
				onSuccess()
			}, { throwable ->
				LogUtils.i(throwable)
				onError(throwable)
			}).addToComposite(disposables)
	}
	
	fun setSentrySound(path: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		Single.create<String> { emitter -> convertWavToOggSentrySound(path, emitter) }
			.flatMap { oggFile ->
				val oggBytes = File(oggFile).readBytes()
				val sizeInBytes = com.blankj.utilcode.util.FileUtils.getLength(oggFile)
				// Files over 100 KB are not sent
				val isTooLarge = sizeInBytes > 102400L
				if (isTooLarge) {
					com.blankj.utilcode.util.FileUtils.delete(oggFile)
					throw Exception("too large")
				}
				// This works like setFaceSound, except the sound is not tied to a profile id.
				device?.p2p?.setSentrySound(oggBytes)?.map { oggFile }
			}
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ mapped ->
				com.blankj.utilcode.util.FileUtils.delete(mapped)
				onSuccess()
			}, { throwable ->
				LogUtils.i(throwable)
				onError(throwable)
			}).addToComposite(disposables)
	}
	
	fun toDelete(list: List<String>, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		// The whole list goes to the device in one call, with no profile id.
		device?.p2p?.delAllFacialData(list)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ onSuccess() }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	fun toDeleteDes(profileId: String, list: List<String>, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		// Only the entries in `list` that belong to `profileId` are targeted.
		device?.p2p?.delFacialData(profileId, list)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ onSuccess() }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
	
	override fun onCleared() {
		super.onCleared()
		// Disposes every pending subscription, so callbacks holding UI references cannot run after
		// the ViewModel is gone.
		disposables.clear()
	}
	
	fun updateName(profileId: String, name: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
		// The name is sent as given, with no local check for length or emptiness.
		device?.p2p?.faceUpdateName(profileId, name)
			?.observeOn(AndroidSchedulers.mainThread())
			?.subscribe({ onSuccess() }, { error -> onError(error) })
			?.addToComposite(disposables)
	}
}
