/*
 * Passes face-recognition requests to the shared apiService and returns each Single unchanged.
 * They cover getting a picture upload URL, listing tags, profiles and face images, adding and
 * updating profiles, deleting a face or several profiles, and moving a face to another profile. No
 * state is held between calls.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.bean.FaceImageInfo
import com.belvivik.android.store.model.bean.FaceRecInfo
import com.belvivik.android.store.model.bean.FaceUploadResult
import com.belvivik.android.store.network.http.HTTPServiceResponse
import io.reactivex.Single

/**
 * There is no instance getter here, unlike several sibling objects, so callers must use
 * FaceProfileApi directly.
 */
object FaceProfileApi {

    fun getProfilePictureUploadUrl(deviceId: String, faceId: String?): Single<HTTPServiceResponse<FaceUploadResult>> {
        return HTTPServiceFactory.instance.apiService.getProfilePictureUploadUrl(deviceId, faceId)
    }

    fun getFaceTags(): Single<HTTPServiceResponse<List<String>>> {
        return HTTPServiceFactory.instance.apiService.getFaceTags()
    }

    /**
     * name and tagId may be null, while other is required; an empty map is still sent.
     */
    fun addFaceProfile(deviceId: String, faceId: String, name: String?, tagId: List<String>?, other: Map<String, String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.addFaceProfile(deviceId, faceId, name, tagId, other)
    }

    /**
     * Paging uses an Int offset, and limit defaults to null when left out.
     */
    fun getFaceImages(deviceId: String, profileId: String, offset: Int, limit: Long? = null): Single<HTTPServiceResponse<List<FaceImageInfo>>> {
        return HTTPServiceFactory.instance.apiService.getFaceImages(deviceId, profileId, offset, limit)
    }

    /**
     * The two cursors have different types: after is a required Int and before is a nullable Long.
     */
    fun getFaceProfiles(deviceId: String, query: String?, after: Int, before: Long?): Single<HTTPServiceResponse<List<FaceRecInfo>>> {
        return HTTPServiceFactory.instance.apiService.getFaceProfiles(deviceId, query, after, before)
    }

    fun deleteFace(deviceId: String, faceId: String): Single<HTTPServiceResponse<Unit>> {
        // Calls removeFaceImage on apiService, which removes a single face by its faceId on the
        // given device.
        return HTTPServiceFactory.instance.apiService.removeFaceImage(deviceId, faceId)
    }

    fun deleteProfiles(deviceId: String, profileIdList: List<String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.removeFaceProfiles(deviceId, profileIdList)
    }

    fun linkFaceToProfile(deviceId: String, faceId: String, profileId: String): Single<HTTPServiceResponse<Unit>> {
        // Calls changeFaceProfile with the face first and the target profile second; all three are
        // required Strings, so swapping them compiles without error.
        return HTTPServiceFactory.instance.apiService.changeFaceProfile(deviceId, faceId, profileId)
    }

    /**
     * Same shape as addFaceProfile, but it targets a profileId instead of a faceId.
     */
    fun updateProfileFace(deviceId: String, profileId: String, name: String?, tagId: List<String>?, other: Map<String, String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateFaceProfile(deviceId, profileId, name, tagId, other)
    }
}
