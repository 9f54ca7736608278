/*
 * Lets the user pick a nearby place and returns it, with a map snapshot, to the screen that
 * started this one. On start the location client gets a fix and moves the camera there. Each time
 * the camera stops moving, its center is reverse-geocoded, and the nearby points of interest fill
 * the list while the city name is stored. Tapping an item saves a map screenshot as a JPEG and
 * finishes with RESULT_OK and an intent holding the coordinates, a description, the file path and
 * the image size. The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.zenvatro.kschat.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.zenvatro.kschat.JLogI
import com.zenvatro.kschat.R
import com.zenvatro.kschat.adapter.BaseRecyclerAdapter
import com.zenvatro.kschat.getResColor
import com.zenvatro.kschat.util.CommonUtil
import com.zenvatro.kschat.util.RecyclerViewDivider
import com.zenvatro.kschat.util.allWidth
import com.zenvatro.kschat.util.clickWithTrigger
import com.zenvatro.kschat.vm.BaseViewModel

import java.io.File
import java.util.ArrayList
import java.util.UUID

class LocationActivity:BaseLoadingActivity() {

    /**
     * Set from each reverse-geocode result and put before the chosen title in the "desc" extra; it
     * is null until a result with a city arrives.
     */
    var city: String? = null

    /**
     * Built on first use, which is startLocation from initAmap, after the privacy calls in
     * onCreate; by then mLocationListener, declared below, already holds its value.
     */
    private val mLocationClient: AMapLocationClient by lazy {
        AMapLocationClient(applicationContext).apply {
            setLocationListener(mLocationListener)
            setLocationOption(
                AMapLocationClientOption().apply {
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    isOnceLocationLatest = true
                    interval = 1000L
                    // Each fix asks for address fields, HTTP requests time out after 5000 ms and
                    // the location cache is disabled.
                    isNeedAddress = true
                    isMockEnable = true
                    httpTimeOut = 5000
                    isLocationCacheEnable = false
                })
        }
    }

    private val mLocationListener: AMapLocationListener =
        object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // Error code 0 means success. A good fix centers the map at zoom 18, and that
                // camera move ends in onCameraChangeFinish, which loads the nearby places.
                if (null != location && location.errorCode == 0) {
                    val lng = LatLng(location.latitude, location.longitude)
                    mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng,18f))
                    // Locating stops after the first good fix, so later fixes don't pull the
                    // camera away from where the user has panned. startLocation starts it again.
                    mLocationClient.stopLocation()
                } else {
                    // A failure is only logged with the SDK's error code and text, so the camera
                    // stays where it was.
                    this@LocationActivity.JLogI("AmapErr", "定位失败," + location!!.errorCode + ": " + location.errorInfo + "")
                }
            }
        }

    /**
     * Its callback is the only place the list data and city change; rCode is not checked.
     */
    val geoSearch: GeocodeSearch by lazy {
        GeocodeSearch(this).apply {
            setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    JLogI("size", "-${result?.regeocodeAddress?.pois?.size}")
                    result?.regeocodeAddress?.pois?.forEach {
                        JLogI("item", "${it.title}-----${it.snippet}")
                    }
                    // The list is replaced only when the result carries a POI list, but city is
                    // reassigned either way and becomes null when result is null.
                    result?.regeocodeAddress?.pois?.let {
                        baseRecyclerAdapter.setData(it)
                    }
                    city = result?.regeocodeAddress?.city
                }

                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

                }
            })
        }
    }

    /**
     * Resolved lazily from the MapView, so it must not be read before setContentView in onCreate.
     */
    val mAmap: AMap by lazy { findViewById<MapView>(R.id.al_mapView).map }

    val baseRecyclerAdapter by lazy {
        // Binds each PoiItem row: title and snippet go to the two text views, and a click starts
        // the return to the caller.
        BaseRecyclerAdapter<PoiItem>(R.layout.item_location_poi, ArrayList()) { itemInfo, _ ->
            findViewById<TextView>(R.id.lpi_addressView).text = itemInfo.title
            findViewById<TextView>(R.id.lpi_descView).text = itemInfo.snippet
            clickWithTrigger {
                // The snapshot is taken at click time, so it shows the map as the user last left
                // it.
                mAmap.getMapScreenShot(object:AMap.OnMapScreenShotListener{
                    override fun onMapScreenShot(bitmap: Bitmap) {
                        // A random UUID name gives each pick its own file in the temp photo
                        // directory; the JPEG quality is 90.
                        val file = File(CommonUtil.getTempPhotoDir() + "${UUID.randomUUID()}.jpg")
                        CommonUtil.saveBitmap2File(file, bitmap, 90)
                        val bundle = Bundle()
                        val intent = Intent()
                        // Longitude comes first, for example "116.39,39.90"; desc is the city, a
                        // dash, then the item title.
                        intent.putExtra("jwd", "${itemInfo.latLonPoint.longitude},${itemInfo.latLonPoint.latitude}")
                        intent.putExtra("desc", "${city}-${itemInfo.title}")
                        intent.putExtra("path",file.path)
                        // Width and height are the bitmap's pixel size, passed so the caller can
                        // size the image.
                        intent.putExtra("width", bitmap.width)
                        intent.putExtra("height", bitmap.height)
                        intent.putExtras(bundle)
                        // The result must be set before finish so the caller receives it.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        setLightBar()
        findViewById<TextView>(R.id.ct_titleView).text = "我的位置"
        // The MapView gets the saved state here and each later lifecycle call below, which it
        // needs to manage its own map.
        findViewById<MapView>(R.id.al_mapView).onCreate(savedInstanceState)
        // map area keeps a 260:173 aspect ratio
        findViewById<RelativeLayout>(R.id.al_mapLayout).layoutParams.height = (allWidth(1f)/260) * 173

        // Only the adapter's data changes, never the list's size on screen.
        findViewById<RecyclerView>(R.id.al_recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.al_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.al_recyclerView).addItemDecoration(
            RecyclerViewDivider(this,0,1,getResColor(R.color.gray_split_line))
        )
        findViewById<RecyclerView>(R.id.al_recyclerView).adapter = baseRecyclerAdapter

        // These calls come before initAmap, whose startLocation first builds mLocationClient.
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        initAmap()
    }

    /**
     * Sets up the map's location layer and camera handling, then asks for the first fix.
     */
    fun initAmap(){
        mAmap.isMyLocationEnabled = true
        mAmap.uiSettings.isMyLocationButtonEnabled = true
        mAmap.uiSettings.isZoomControlsEnabled = false
        // With the my-location layer on, the map calls activate; this only restarts the client,
        // and the listener it is handed is not stored.
        mAmap.setLocationSource(object : LocationSource {
            override fun activate(listener: LocationSource.OnLocationChangedListener?) {
                startLocation()
            }

            override fun deactivate() {

            }

        })
        mAmap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                JLogI("position", "${cameraPosition?.target?.latitude?.toString()},${cameraPosition?.target?.longitude?.toString()}")
                val latLonPoint = LatLonPoint(cameraPosition!!.target.latitude, cameraPosition.target.longitude)
                // The search covers a 200 m radius around the camera target, and extensions "all"
                // requests the nearby POI list as well as the address.
                val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
                query.extensions = "all"
                // The search is asynchronous; its answer arrives in geoSearch's
                // onRegeocodeSearched, so each finished pan or zoom replaces the list.
                geoSearch.getFromLocationAsyn(query)
            }

            override fun onCameraChange(position: CameraPosition?) {

            }

        })
        mAmap.getMapScreenShot(object :AMap.OnMapScreenShotListener{
            override fun onMapScreenShot(bitmap: Bitmap?) {

            }

        })
        // Kicks off locating straight away rather than waiting for the map to call activate.
        startLocation()
    }

    /**
     * Stopping first means a call during a running request starts a fresh fix instead of leaving
     * the old one going.
     */
    fun startLocation() {
        mLocationClient.stopLocation()
        mLocationClient.startLocation()
    }

    /**
     * Stops and then destroys the client; because mLocationClient is lazy, touching it here builds
     * it if it was never used.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.al_mapView).onDestroy()
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.al_mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.al_mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.al_mapView).onSaveInstanceState(outState)
    }

    /**
     * This screen provides no view model for the base class's loading state.
     */
    override fun getLoadingViewModel(): BaseViewModel? {
        return null
    }
}
