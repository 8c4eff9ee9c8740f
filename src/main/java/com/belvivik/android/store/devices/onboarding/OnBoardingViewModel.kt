/*
 * Supplies the onboarding screens with the device categories to pick from, the device types in
 * each category, and two server checks for owned devices. The category and device lists are built
 * fresh on every call and filtered by the feature flags in Configuration.current. The numbers that
 * getCategories attaches to each category are the keys that getDevicesForCategory expects. Both
 * checks fetch the full device list on the io scheduler and deliver the result or error on the
 * main thread through the given callbacks. They register their subscriptions in disposables, which
 * onCleared clears.
 */
package com.belvivik.android.store.devices.onboarding

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OnBoardingViewModel : ViewModel() {
    companion object

    // 设备分类数据
    fun getCategories(): List<DeviceCategory> {
        // List order is display order. The third constructor arguments run 1, 2, 4, 3, 5, then 6,
        // so the third entry carries 4 and the fourth carries 3. Each of these numbers matches a
        // branch in getDevicesForCategory.
        val categories: MutableList<DeviceCategory> = ArrayList()
        categories.add(
            DeviceCategory(
                DrawableIds.ic_on_boarding_chime_category,
                StringUtils.getString(StringResources.pair_list_category1),
                1
            )
        )
        categories.add(
            DeviceCategory(
                DrawableIds.ic_on_boarding_y0410_category,
                StringUtils.getString(StringResources.pair_list_category2),
                2
            )
        )
        categories.add(
            DeviceCategory(
                DrawableIds.ic_on_boarding_y0210_category,
                StringUtils.getString(StringResources.pair_list_category4),
                4
            )
        )
        categories.add(
            DeviceCategory(
                DrawableIds.ic_on_boarding_y0510_category,
                StringUtils.getString(StringResources.pair_list_category3),
                3
            )
        )
        categories.add(
            DeviceCategory(
                DrawableIds.ic_on_boarding_y0110_category,
                StringUtils.getString(StringResources.pair_list_category5),
                5
            )
        )
        // Category 6 is listed only when BA530 is enabled. With BA540 on and BA530 off, no entry
        // leads to 6, even though getDevicesForCategory(6) would return BA540.
        if (Configuration.current.isEnableBA530) {
            categories.add(
                DeviceCategory(
                    DrawableIds.ic_on_boarding_ba530_category,
                    StringUtils.getString(StringResources.pair_list_category6),
                    6
                )
            )
        }
        return categories
    }

    // 获取指定分类下的设备列表
    fun getDevicesForCategory(category: Int): List<DeviceType> {
        val devices: MutableList<DeviceType> = ArrayList()

        // Unknown numbers such as 0 or 7 match no branch and return an empty list. Each branch
        // appends in a fixed order and skips disabled types: for 3, with Y0510 and Y0910 on and
        // Y0310 off, the result is [Y0510, Y0910].
        when (category) {
            1 -> {
                if (Configuration.current.isEnableB0210) {
                    devices.add(DeviceType.B0210)
                }
            }

            2 -> {
                if (Configuration.current.isEnableY0410) devices.add(DeviceType.Y0410)
            }

            3 -> {
                if (Configuration.current.isEnableY0510) devices.add(DeviceType.Y0510)
                if (Configuration.current.isEnableY0310) devices.add(DeviceType.Y0310)
                if (Configuration.current.isEnableY0910) devices.add(DeviceType.Y0910)
            }

            4 -> {
                if (Configuration.current.isEnableY0210) devices.add(DeviceType.Y0210)
                // W0001 has no flag check, so category 4 never returns an empty list.
                devices.add(DeviceType.W0001)
            }

            5 -> {
                if (Configuration.current.isEnableY0110) devices.add(DeviceType.Y0110)
                if (Configuration.current.isEnableB0110) devices.add(DeviceType.B0110)
            }

            6 -> {
                if (Configuration.current.isEnableBA530) devices.add(DeviceType.BA530)
                if (Configuration.current.isEnableBA540) devices.add(DeviceType.BA540)
            }
        }
        return devices
    }

    /**
     * 当前app基站信息
     */
    fun isHasBaseStation(callBack: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        // Pulls the full device list. Only entries whose type is B0210 and whose category string
        // is "owned" count, so callBack(true) means the account has at least one owned B0210.
        val disposable: Disposable = DeviceApi.fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe({ list ->
                val data = list.filter {
                    if (it.type == DeviceType.B0210 && it.category == "owned") {
                        true
                    } else {
                        false
                    }
                }
                callBack(data.isNotEmpty())
            }, { onError(it) })
        disposable.addToComposite(disposables)
    }

    /**
     * 检查是否存在可用的Y0110设备。
     *
     * 该方法通过查询设备列表API获取所有设备信息，过滤出category为"owned"的Y0110设备，
     * 并根据过滤结果返回是否存在可用设备的布尔值。
     *
     * @param callBack 回调函数，参数为是否存在可用设备的Boolean值
     *                 true表示存在可用的Y0110设备，false表示不存在
     */
    fun isHasY0110OrBaseStation(callBack: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        // Same request and flow as isHasBaseStation, but the filter matches owned Y0110 entries
        // only.
        val disposable: Disposable = DeviceApi.fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe({ list ->
                val data = list.filter {
                    if (it.type == DeviceType.Y0110 && it.category == "owned") {
                        true
                    } else {
                        false
                    }
                }
                callBack(data.isNotEmpty())
            }, { onError(it) })
        disposable.addToComposite(disposables)
    }

    /**
     * Declared after the methods that use it, but property initializers run during construction,
     * so it exists before any method is called.
     */
    val disposables = CompositeDisposable()
    override fun onCleared() {
        super.onCleared()
        // clear disposes every held subscription, so callbacks of requests still in flight do not
        // run afterwards; the composite itself stays usable.
        disposables.clear();
    }
}
