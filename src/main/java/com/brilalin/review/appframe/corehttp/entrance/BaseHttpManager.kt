/*
 * Gives modules a base for HTTP entry points: subclasses supply the base URL, headers and common
 * params, and each get or post helper builds a response manager from them plus the caller's
 * lifecycle owner, URL and params. The pair and model variants turn their input into a map and
 * delegate to the map variant, while postByModle passes its model through unchanged. The abstract
 * hooks are called again for every request, so their values can change between calls.
 * postByNonStandard and upload build other manager types without using the hooks.
 */
package com.brilalin.review.appframe.corehttp.entrance

import android.arch.lifecycle.LifecycleOwner
import com.brilalin.review.appframe.corehttp.response.CoreHttpResponseManager
import com.brilalin.review.appframe.corehttp.response.CoreUnStandardResponseManager
import com.brilalin.review.appframe.corehttp.response.CoreUploadResponseManager
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import java.io.File

/**
 * 自定义的基础http请求
 * 用户可以在自己的module中自定义http请求
 * 注意：不要持有activity的引用，会导致内存泄漏
 * 需要在Activity的生命周期中建议传入此Activity，随Activity生命周期管理
 */
abstract class BaseHttpManager constructor(){
    //以下方法需要实现
    //基础url
    abstract fun dynamicBaseUrl():String
    //动态头
    abstract fun dynamicHeaders(): MutableMap<String,String>
    //动态基础参数，对所有的接口都会生效
    abstract fun dynamicCommonParams():MutableMap<String,String>

    /**
     * 使用方式一：
     * 构建get json请求
     */
    fun getByMap(life: LifecycleOwner?, url: String, subParams: MutableMap<String, Any>): CoreHttpResponseManager{
        // The model slot is null here; the parameters travel only as the map.
        return CoreHttpResponseManager(CoreHttpResponseManager.CoreHttpEnum.GET,url,null,subParams,life
                ,dynamicHeaders(),dynamicBaseUrl(),dynamicCommonParams())
    }
    /**
     * 使用方式二：
     * 需要比较简洁的参数接入，这种方式适用于参数比较少的请求
     */
    fun getByPairs(life: LifecycleOwner?, url: String, vararg subParams: Pair<String,Any>):CoreHttpResponseManager{
        // A later pair with the same key overwrites an earlier one, so ("a",1),("a",2) sends a=2.
        val params = mutableMapOf<String, Any>()
        for (pair in subParams) {
            params[pair.first] = pair.second
        }
        return getByMap(life,url,params)
    }
    /**
     * 使用方式三：
     * 使用方式一和二在方法中参数太多接入太麻烦，所以使用javabean接入，返回的是一个自定义的CoreHttpResponseManager
     */
    fun  getByModle(life: LifecycleOwner?, url: String, modle:Any):CoreHttpResponseManager{
        // The model is converted to a map and copied into a mutable one, because getByMap needs a
        // MutableMap.
        return getByMap(life,url,CoreHttpUtil.convertModelToMap(modle).toMutableMap())
    }
    /**
     * 使用方式四：
     * 无参数的get请求, 参数拼接在url中
     */
    fun get(life: LifecycleOwner?, url: String):CoreHttpResponseManager{
        // Both the model and the map are null, so only the URL itself and the common params carry
        // values.
        return CoreHttpResponseManager(CoreHttpResponseManager.CoreHttpEnum.GET,url,null,null,life
                ,dynamicHeaders(),dynamicBaseUrl(),dynamicCommonParams())
    }

    /**
     * 使用方式一：
     *
     */
    fun postByMap(life: LifecycleOwner?, url: String, subParams: MutableMap<String, Any>): CoreHttpResponseManager {
        return CoreHttpResponseManager(CoreHttpResponseManager.CoreHttpEnum.POST,url,null,subParams,life
                ,dynamicHeaders(),dynamicBaseUrl(),dynamicCommonParams())
    }
    /**
     * 使用方式二：
     */
    fun postByPairs(life: LifecycleOwner?, url: String, vararg subParams: Pair<String,Any>):CoreHttpResponseManager{
        // As with the get variant, duplicate keys keep the last pair's value.
        val params = mutableMapOf<String, Any>()
        for (pair in subParams) {
            params[pair.first] = pair.second
        }
        return postByMap(life,url,params)
    }

    /**
     * 使用方式三：
     * 使用方式一和二在方法中参数太多接入太麻烦，所以使用javabean接入，返回的是一个自定义的CoreHttpResponseManager
     */
    fun postByModle(life: LifecycleOwner?, url: String, modle:Any?):CoreHttpResponseManager{
        // Unlike getByModle, the model is passed as an object rather than converted to a map, and
        // it may be null.
        return CoreHttpResponseManager(CoreHttpResponseManager.CoreHttpEnum.POST,url,modle,null,life
                ,dynamicHeaders(),dynamicBaseUrl(),dynamicCommonParams())
    }
    /**
     * 使用方式四：
     */
    fun postByNonStandard(life: LifecycleOwner?, url: String, modle:Any):CoreUnStandardResponseManager{
        // None of the dynamic header, base URL or common param hooks are used for this request.
        return CoreUnStandardResponseManager(CoreHttpResponseManager.CoreHttpEnum.POST,url,modle,life)
    }
    /**
     * 上传文件，单文件上传，和多文件上传
     * 返回的是一个自定义的CoreHttpResponseManager,此类根据项目需要进行独据配置
     */
    protected fun upload(life: LifecycleOwner?,url:String,
                         file:File?,files:MutableList<File>?,subParams:MutableMap<String,Any>?=null):CoreUploadResponseManager{
        // Precondition: either a file or a non-empty list is required, otherwise this throws
        // before any manager is built.
        if (file==null&&files.isNullOrEmpty()){
            throw NullPointerException("file empty exception. need at least one file")
        }

        //这里为了传值和逻辑统一进行处理，拿到list后统一处理
        var fileList=files
        // An empty or null list falls back to the single file, so the manager always gets a list.
        if (files==null||files.isEmpty()){
            fileList = mutableListOf()
            // The !! cannot fail here, because the check above rejects a null file with an empty
            // list; when files is non-empty, file is ignored.
            fileList.add(file!!)
        }
        // A null subParams becomes an empty map, so the manager never receives null params.
        return CoreUploadResponseManager(life=life,subUrl = url,files=fileList,subParams=subParams ?: mutableMapOf())
    }
}
