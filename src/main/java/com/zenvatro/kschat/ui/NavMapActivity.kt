/*
 * Shows one shared place on an AMap 2D map and lets the user pass it to an outside navigation app.
 * The place comes from the "jwd" intent extra as "longitude,latitude" text. onCreate parses it,
 * adds a marker, centres the camera on it and links the navigation button to a two-entry chooser,
 * whose callback parses the text again. Privacy consent is recorded before initAmap starts the
 * lazily built location client. The activity's lifecycle calls are forwarded to the map view.
 */
package com.zenvatro.kschat.ui

import android.graphics.Bitmap
import android.os.Bundle
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.zenvatro.kschat.DialogStringItem
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.R
import com.zenvatro.kschat.ui.custom.CommonItemListDialog
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.util.map.GPSConverterUtils
import kotlinx.android.synthetic.main.activity_navmap.*

class NavMapActivity : BaseActivity() {
    val aMap: AMap by lazy { an_mapView.map }
    // Built on first access, which is the startLocation call from initAmap, so it comes after the
    // privacy calls in onCreate. The listener field is declared later but is already set by then
    // because this block runs lazily. Options: high accuracy, latest single fix, 1000 ms interval,
    // address lookup, 5000 ms HTTP timeout, no cache.
    private val mLocationClient: AMapLocationClient by lazy {
        val client = AMapLocationClient(applicationContext)
        client.setLocationListener(mLocationListener)
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mOption.isOnceLocationLatest = true
        mOption.interval = 1000L
        mOption.isNeedAddress = true
        mOption.isMockEnable = true
        mOption.httpTimeOut = 5000L
        mOption.isLocationCacheEnable = false
        client.setLocationOption(mOption)
        client
    }

    // Failures are only logged, with the SDK's error code and error info.
    private val mLocationListener = AMapLocationListener {
        if (it != null && it?.errorCode == 0) {
            // The fix is not handed to the map, so the camera stays on the shared place's marker
            // set in onCreate. Stops after the first successful fix.
            mLocationClient.stopLocation()
        } else {
            val msg: StringBuffer = StringBuffer()
            msg.append("定位失败," + it.errorCode + ": " + it.errorInfo)
            JLogI("AmapErr", msg.toString())
        }
    }
    // Raw "longitude,latitude" text, or null when the extra is missing.
    val jwd: String? by lazy {
        intent.getStringExtra("jwd")
    }
    val jwdDesc: String? by lazy {
        intent.getStringExtra("desc")
    }
    // p follows the item order: 0 is Baidu, 1 is AMap. Nothing happens when jwd is empty or has no
    // comma.
    val commonItemListDialog: CommonItemListDialog by lazy {
        CommonItemListDialog(this, "导航", mutableListOf(DialogStringItem("百度地图"), DialogStringItem("高德地图"))) { i, p ->
            if (!jwd.isNullOrEmpty() && jwd?.contains(",")!!) {
                val jwdFiter = jwd?.split(",")
                // Index 1 is the latitude and index 0 the longitude, so "116.4,39.9" becomes
                // LatLng(39.9, 116.4).
                val latlng = LatLng(jwdFiter!![1].toDouble(), jwdFiter?.get(0)!!.toDouble())
                when (p) {
                    0 -> {
                        // The point is treated as GCJ-02 and converted to BD-09 for Baidu. The
                        // AMap branch passes the point unchanged.
                        val latlngBd = GPSConverterUtils.gcj02_To_Bd09(latlng.latitude, latlng.longitude)
                        val latitude = latlngBd.lat
                        val longitude = latlngBd.lon
                        // A null description is sent as an empty string.
                        CommonUtil.startBaiDuMap(this@NavMapActivity, latitude, longitude, jwdDesc.let { it } ?: "")
                    }
                    1 -> {
                        CommonUtil.openGaodeMap(this@NavMapActivity, latlng, jwdDesc.let { it } ?: "")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navmap)
        setLightBar()
        an_mapView.onCreate(savedInstanceState)
        ct_titleView.text = "位置"
        an_descView.text = jwdDesc.let { it } ?: ""
        // The marker, camera move and navigation click handler are only set up when jwd holds a
        // comma. Otherwise the button has no handler.
        if (!jwd.isNullOrEmpty() && jwd?.contains(",")!!) {
            val jwdFiter = jwd?.split(",")
            val latlng = LatLng(jwdFiter!![1].toDouble(), jwdFiter?.get(0)!!.toDouble())
            addMark(latlng)
            // Zoom level 18 centred on the shared place.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18f))
            an_navView.clickWithTrigger {
                commonItemListDialog.show()
            }
        }
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        initAmap()
    }

    // Turns on the my-location layer and its button and hides the zoom controls. The location
    // source's activate only restarts the client, and the listener passed to it is not stored.
    fun initAmap() {
        aMap.isMyLocationEnabled = true
        aMap.uiSettings.isMyLocationButtonEnabled = true
        aMap.uiSettings.isZoomControlsEnabled = false

        aMap.setLocationSource(object : LocationSource {
            override fun activate(listener: LocationSource.OnLocationChangedListener?) {
                startLocation()
            }

            override fun deactivate() {

            }
        })

        // When a camera move finishes, the new centre is logged.
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                JLogI("position", "${cameraPosition?.target?.latitude},${cameraPosition?.target?.longitude}")
                val searchLatlngNew = LatLonPoint(cameraPosition!!.target.latitude, cameraPosition.target.longitude)
            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }
        })
        aMap.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            override fun onMapScreenShot(bitmap: Bitmap?) {

            }
        })
        startLocation()
    }

    // Stopping first restarts a request that is already running, so a second one is not started on
    // top of it.
    fun startLocation() {
        mLocationClient.stopLocation()
        mLocationClient.startLocation()
    }

    override fun onResume() {
        super.onResume()
        an_mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        an_mapView.onPause()
    }

    // The client is stopped before it is destroyed and is not used again.
    override fun onDestroy() {
        super.onDestroy()
        an_mapView.onDestroy()
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
    }

    // Adds a draggable marker with the icon_myloc image at latlng. The returned Marker is not
    // kept.
    fun addMark(latlng: LatLng) {
        //创建一个 MarkerOptions 对象，并多次设置属性值
        val markerOptions = MarkerOptions()
            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_myloc)) //定义Maker坐标点
            .position(latlng)
            .draggable(true) //设置Marker可拖动
        aMap.addMarker(markerOptions) //在地图上添加Marker，得到Marker对象
    }


}
