/*
 * Shows a Baidu map centred on the device's location and a list of nearby stores for that
 * location. onCreate registers with EventBus and asks for location permissions, and a grant starts
 * LocationHelper. LocationHelper's results arrive as LocationEvent posts in onLocationStateEvent,
 * where a success moves the map and asks the presenter to load stores, which are then shown
 * through setStoreListData. Failures show a failed-location container whose button either opens
 * the system location settings or retries. Two timestamp fields hold shared state: one throttles
 * repeated location requests and one drives the double-back-to-exit check.
 */
package com.brilalin.review.store

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.brilalin.review.AssistActvitiy
import com.brilalin.review.HostApplication
import com.brilalin.review.R
import com.brilalin.review.appframe.base.BaseActivity
import com.brilalin.review.appframe.permission.PermissionCallback
import com.brilalin.review.appframe.permission.PermissionUtil
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import com.brilalin.review.appframe.utils.ToastUtil
import com.brilalin.review.d.NearbyStore
import com.brilalin.review.e.PendingRecordCache
import com.brilalin.review.location.LocationEvent
import com.brilalin.review.location.LocationHelper
import com.brilalin.review.location.PermissionRequester
import com.brilalin.review.login.LoginActivity
import com.brilalin.review.question.detail.WaitSubmitActivity
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.facebook.drawee.backends.pipeline.Fresco
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own StoreListView and PermissionCallback, so both the presenter and PermissionUtil
 * call back into this activity.
 */
class StoreListActivity : BaseActivity<StoreListView, StoreListPresenter<StoreListView>>(),
        PermissionCallback, StoreListView{


    companion object {
        /**
         * Finishes the calling activity after starting this one, so the caller is replaced rather
         * than left underneath in the back stack.
         */
        fun newInstance(context: Activity?){
            val intent = Intent(context, StoreListActivity::class.java)
            context?.startActivity(intent)
            context?.finish()
        }
    }

    private var mMapView : MapView? = null
    private var mBaiduMap : BaiduMap? = null
    private var mLocationErrorContainer : View? = null
    private var mLocationErrorOpenBtn : AppCompatButton? = null
    private var mLocationErrorTips : TextView? = null
    private var small_loading : View? = null
    private var store_list_recycler : RecyclerView? = null

    /**
     * Request code passed to startActivityForResult when the system location settings screen is
     * opened from the failed-location button.
     */
    private val REQUEST_LOCATION_SETTING = 4099
    /**
     * Time of the last accepted requestLocation call, read and updated only by
     * isReduplicativeLocation.
     */
    private var lastLocationTime : Long = 0
    /**
     * Starting at -1 makes the first back press always fall outside the exit window, so it only
     * shows the hint toast.
     */
    private var mLastBackPressed = -1L

    private var mAdapter : StoreListAdapter? = null

    override fun createPresenter(): StoreListPresenter<StoreListView> {
        return StoreListPresenter()
    }

    override fun initView(){

        mLocationErrorContainer = findViewById(R.id.home_location_failed_container)
        mLocationErrorOpenBtn = findViewById(R.id.home_location_failed_btn_open)
        mLocationErrorTips = findViewById(R.id.home_location_failed_tv_tips)
        small_loading = findViewById(R.id.small_loading)
        // showLocationFailedView makes the tips visible only when location services are off, so in
        // that state the button opens the settings screen, and otherwise it retries the location
        // request.
        mLocationErrorOpenBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(mLocationErrorTips != null && mLocationErrorTips?.visibility == View.VISIBLE){
                    startActivityForResult(Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            REQUEST_LOCATION_SETTING)
                }else{
                    requestLocation()
                }
            }
        })

        initBaiduMapView()
        initStoreListView()
    }

    private fun initBaiduMapView(){
        mMapView = findViewById(R.id.bmapView)
        mBaiduMap = mMapView?.map
        mBaiduMap?.isMyLocationEnabled = true
        mBaiduMap?.setIndoorEnable(true)
    }

    private fun initStoreListView(){
        store_list_recycler = findViewById(R.id.store_list_recycler)
        store_list_recycler?.layoutManager = LinearLayoutManager(ctx)
        mAdapter = StoreListAdapter(this)
        store_list_recycler?.adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        hasHideNavigationIcon(false)
        hasHideFloatingAction(true)
        super.onCreate(savedInstanceState)
        // Registration lets LocationEvent posts reach onLocationStateEvent, and onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)

        requestLocationPermissions()
    }

    override fun onRestart() {
        super.onRestart()
        // Runs when the user comes back, for example from the location settings screen, so a
        // failed location can be retried without tapping the button.
        restartLocation()
    }

    override fun onResume() {
        super.onResume()

        val hasWaitSubmit = PendingRecordCache.getInstance().hasRecords()
        // The floating button is shown only while PendingRecordCache reports stored records, and
        // it is rechecked on every resume.
        float_action.visibility = if (hasWaitSubmit) View.VISIBLE else View.GONE

        mMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        // 不使用时关闭定位
        if(mBaiduMap != null){
            mBaiduMap?.isMyLocationEnabled = false
        }

        try {
            // The map view is not destroyed on KitKat, and any exception from destroying it
            // is caught so onDestroy still completes.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                mMapView?.onDestroy()
                mMapView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        //再次点击退出应用程序
        quitApp()
    }

    // 再次点击退出应用程序
    private fun quitApp() {
        //两次退出的间隔时间
        val quitBetweenTimes: Long = 2000
        // Example: a press at 10000 ms stores 10000 and shows the toast, a press at 11500 gives an
        // elapsed time of 1500, which is not above 2000, so the app exits, while a press at 12500
        // would show the toast again and reset the stored time.
        val now = System.currentTimeMillis()
        val elapsed = now - mLastBackPressed
        if (elapsed > quitBetweenTimes) {
            mLastBackPressed = now
            ToastUtil.instance.showToast(R.string.double_back_exit_hint)
        } else {
            Fresco.c().a()
            AssistActvitiy.exitApp(this, true)
        }
    }

    private fun startLocation(){
        // Location is started only with an active network, and otherwise the error view is shown
        // so onErrorViewClick can retry.
        if(CoreHttpUtil.isNetWorkActive(ctx)){
            LocationHelper.getInstance(HostApplication.getInstance().applicationContext).start()
        }else{
            ToastUtil.instance.showToast(R.string.network_error_retry_hint)
            showErrorView()
        }
    }

    private fun restartLocation(){
        // Retries only when the failed container is showing and location services are now on; if
        // neither holds and the network is down, it shows the network error message instead.
        if(mLocationErrorContainer != null
                && mLocationErrorContainer?.visibility == View.VISIBLE
                && PermissionUtil.isLocationEnabled(ctx)) {

            requestLocation()

        } else if(!CoreHttpUtil.isNetWorkActive(ctx)) {
            setLocationAddress(getString(R.string.address_location_network_error))
        }
    }

    private fun requestLocation(){
        // 防止短时间内重复定位
        if(isReduplicativeLocation()) return

        setLocationAddress(getString(R.string.in_location))
        showLoading()
        hideLocationFailedView()
        // Calls restart rather than start, unlike startLocation, which is the path used after the
        // permission grant.
        LocationHelper.getInstance(HostApplication.getInstance().applicationContext).restart()
    }

    private fun setLocationAddress(locationAddress : String?){
        var address = locationAddress
        // An empty address is replaced by the network error text only when the network is down,
        // and any address still empty falls back to the location_null string.
        if (TextUtils.isEmpty(address) && !CoreHttpUtil.isNetWorkActive(ctx)) {
            address = getString(R.string.address_location_network_error)
        }
        ToastUtil.instance.showToast(
                if (address.isNullOrEmpty()) getString(R.string.location_null) else address)
    }

    /**
     * The button text and the tips visibility together encode whether location services are off,
     * and the button click handler reads that tips visibility.
     */
    private fun showLocationFailedView(){
        hideLoading()

        if(PermissionUtil.isLocationEnabled(ctx)){
            mLocationErrorOpenBtn?.text = getString(R.string.home_location_btn_relocation)
            mLocationErrorTips?.visibility = View.GONE
        }else{
            mLocationErrorOpenBtn?.text = getString(R.string.home_location_btn_open)
            mLocationErrorTips?.visibility = View.VISIBLE
        }

        mLocationErrorContainer?.visibility = View.VISIBLE
    }

    private fun hideLocationFailedView(){
        mLocationErrorContainer?.visibility = View.GONE
    }

    private fun isReduplicativeLocation(): Boolean{
        val now = System.currentTimeMillis()
        val elapsed = now - lastLocationTime
        // Example: with lastLocationTime 5000, a call at 5500 gives an elapsed time of 500 and is
        // rejected without updating the time, so the window counts from the last accepted call. A
        // call at 6200 is accepted, and an elapsed time of 0 (same millisecond) is also accepted.
        if(1 <= elapsed && 1000 >= elapsed){
            return true
        }else{
            lastLocationTime = now
            return false
        }
    }

    private fun requestLocationPermissions(){
        PermissionRequester(ctx).request(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // PermissionUtil receives this activity as the callback, which leads to permissionGranted
        // or permissionDenial.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun permissionGranted() {
        startLocation()
    }

    override fun permissionDenial() {
        showLocationFailedView()
    }

    @Subscribe
    fun onLocationStateEvent(event: LocationEvent){
        when(event.type){
            0 -> {
                showLoading()
                hideLocationFailedView()
            }
            1 -> {
                if(!TextUtils.isEmpty(event.message)){
                    ToastUtil.instance.showToast(event.message)
                    LoginActivity.newInstance(ctx)
                }else{
                    if (event.gaveUp){
                        showLocationFailedView()
                    }
                }
            }
            2 -> {
                hideLoading()
                val location = event.location
                setBaiduMapLoc(location)
                // The store list is loaded only from a successful location, so the list always
                // matches the map's centre.
                mPresenter.loadStores(location)
            }
        }
    }

    /**
     * The accuracy circle uses the location's radius, while the direction is fixed at 100 degrees
     * whatever the heading is. The map then animates to the point at zoom 18.
     */
    private fun setBaiduMapLoc(location: BDLocation){

        // 设置定位数据
        val locData = MyLocationData.Builder().accuracy(location.getRadius())
                // 方向信息，顺时针0-360
                .direction(100f)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build()
        mBaiduMap?.setMyLocationData(locData)

        // 更新地图显示区域
        val latLng : LatLng = LatLng(location.getLatitude(), location.getLongitude())
        val builder = MapStatus.Builder()
        builder.target(latLng).zoom(18.0f)
        mBaiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    override fun onErrorViewClick(v: View?) {
        super.onErrorViewClick(v)
        // The error view is the one shown by startLocation when there is no network, so clicking
        // it runs the same network check again.
        startLocation()
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    override fun getCtx(): Activity {
        return this
    }

    override fun showLoading(){
        showLoadingDialog()
    }

    override fun hideLoading(){
        closeLoadingDialog()
    }

    override fun showSmallLoading(){
        small_loading?.visibility = View.VISIBLE
    }

    override fun hideSmallLoading(){
        small_loading?.visibility = View.GONE
    }

    override fun getMainContentResId(): Int = R.layout.activity_store_list

    override fun setStoreListData(stores: List<NearbyStore>?) {
        // An empty or missing list hides the recycler and leaves the adapter's previous data unchanged.
        if(stores == null || stores.size <= 0){
            store_list_recycler?.visibility = View.GONE
            return
        }
        store_list_recycler?.visibility = View.VISIBLE
        mAdapter?.setStoreListData(stores)
    }

    override fun onItemClick(store: NearbyStore?) {
        // The tapped store, possibly null, goes to the presenter's signIn unchanged.
        mPresenter?.signIn(store)
    }

    override fun onClickFloatButton(view: View?) {
        // Opens the screen for the records that PendingRecordCache reports as waiting, and the
        // floating button is visible only while such records exist.
        WaitSubmitActivity.newInstance(ctx)
    }

    override fun getToolbarTitle() : Int = R.string.title_store_list
}
