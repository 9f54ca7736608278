/*
 * Creates one shared Retrofit instance on first use and hands out typed API interfaces built from
 * it through getService. Every interface uses the same base URL, the same lenient Gson converter
 * that also writes nulls, 30-second timeouts and two interceptors. The first interceptor logs each
 * exchange and the second adds a token header.
 */
package com.zenvatro.kschat.request

import com.zenvatro.kschat.BuildConfig
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenvatro.kschat.MyApp
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitFactory private constructor() {
    companion object {
        /**
         * The getter is renamed to lazyInstance so its JVM signature cannot clash with the
         * explicit getInstance below.
         */
        @get:JvmName("lazyInstance")
        private val instance:RetrofitFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            RetrofitFactory()
        }
        fun getInstance() = instance
    }

    //Retrofit 对象
    private val retrofit:Retrofit

    /**
     * This runs once, because the constructor is private and only the lazy instance calls it.
     */
    init {
        val gson: Gson =
                GsonBuilder()
                        .setLenient() // 设置宽松规则，例如当 JSON: 'message':NaN
                        // 类型不匹配，也可以通过验证
                        .serializeNulls() // 允许 null 值，否则值为 null 时序列化过程会忽略 key
                        .create()

        // The val is assigned here so that it is non-null before getService can run.
        retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.BaseHttpUrl)
            .client(initOkhttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }


    /**
     * 创建对于的 Service 实例对象
     */
    fun <T> getService(service: Class<T>):T{
        // Each call builds a new proxy, but all proxies share this retrofit's client and
        // converter.
        return retrofit.create(service)
    }
    /**
     * 私有，初始化 OkHttpClient
     */
    private fun initOkhttpClient(): OkHttpClient {
        return OkHttpClient.Builder() //设置链接超时时间
            .connectTimeout(30,TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .addInterceptor(initLogInterceptor())
            .addInterceptor(object:Interceptor{
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()

                    // MyApp.token is read on every request, so a token set or cleared later takes
                    // effect on the next call.
                    if(MyApp.token == null)
                    {
                        return chain.proceed(original);
                    }
                    else{
                        // newBuilder copies the URL, headers and body, and only the token header
                        // is added.
                        val builder = original.newBuilder().method(original.method, original.body)
                        builder.header("token", MyApp.token?.token.toString())
                        val request = builder.build()
                        return chain.proceed(request)
                    }
                }
            })
            .build()
    }

    /**
     * 私有，初始化日志拦截器
     */
    private fun initLogInterceptor(): HttpLoggingInterceptor {
        val httpLoggingInterceptor =
            HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    Log.i("Retrofit", message)
                }
            })
        // At BODY level, full request and response bodies are logged.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return httpLoggingInterceptor
    }
}
