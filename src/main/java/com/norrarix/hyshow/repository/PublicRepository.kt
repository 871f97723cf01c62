/*
 * Performs every backend HTTP call. Each public method supplies a path, a query or body, the
 * expected data type and a listener, and passes them to send. send builds the request inside a try
 * and queues it on the shared OkHttp client. unwrap then decodes the {code, msg, data} envelope on
 * a background thread and returns a closure that send posts to the main thread. The login token
 * lives in SharedPreferencesManager under KEY_TOKEN: bindPhoneNumber writes it, deleteAccount
 * removes it, and newRequest attaches it to every request.
 */
package com.norrarix.hyshow.repository

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.ErrorResponse
import com.norrarix.hyshow.model.SzkjGoodsPayPopRespMapVO
import com.norrarix.hyshow.model.SzkjMakeModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserImgRespAPPVO
import com.norrarix.hyshow.model.SzkjUserOpusRespAPPVO
import com.norrarix.hyshow.model.SzkjUserRespAPPVO
import com.norrarix.hyshow.model.UserInfo
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.SharedPreferencesManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * 公共接口仓库：OkHttp + Gson，服务端统一返回 {code, msg, data}，code 为 0 或 200 表示成功。
 * 所有回调都在主线程执行；请求方法从不同步抛异常，失败一律走 onError。
 */
class PublicRepository : BaseRepository() {

    /**
     * The client, Gson instance and handler are static, so every PublicRepository instance shares
     * them.
     */
    companion object {
        private const val TAG = "PublicRepository"
        const val KEY_TOKEN = "token"

        /** 接口根地址，由 Application 从 api_base_url 设置 */
        @JvmStatic
        var baseUrl: String = ""

        val gson = Gson()
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * A marker object that unwrap compares by identity. When it is passed as whenNull, a
         * missing or null data field is an error. Any other whenNull, such as false, 0 or an empty
         * list, is delivered as the success value instead.
         */
        private val NO_DATA = Any()

        /** 所有实例共用一个客户端 */
        val client: OkHttpClient by lazy {
            // Created on first use. The 60-second read and write timeouts limit inactivity between
            // single reads or writes, not the length of the whole call.
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        }

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * This always posts, even when already on the main thread, so a listener never runs inside
         * the method that started the request.
         */
        fun postMain(block: () -> Unit) {
            mainHandler.post(block)
        }

        /** 带登录 token 的请求构造器 */
        fun newRequest(path: String, query: Map<String, Any?> = emptyMap()): Request.Builder {
            // Trailing slashes are removed so that a base ending in "/api/" plus "/app/user/info"
            // gives "/api/app/user/info". toHttpUrl throws on a malformed or empty base URL; send
            // catches this.
            val url = (baseUrl.trimEnd('/') + path).toHttpUrl().newBuilder()
            // Null values are left out, so getCategoryList with a null type sends only parentId.
            // Other values are sent as their toString().
            query.forEach { (k, v) -> if (v != null) url.addQueryParameter(k, v.toString()) }
            val builder = Request.Builder().url(url.build())
            // The token is read fresh for each request, so a token saved by bindPhoneNumber
            // applies to the next request. An empty token means no Authorization header is sent.
            val token = SharedPreferencesManager.getInstance().getString(KEY_TOKEN, "")
            if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
            return builder
        }

        /** 传输层失败的文案（调用方按关键字匹配） */
        fun transportError(e: IOException): String =
            if (e is SocketTimeoutException) "请求超时" else "网络连接失败: ${e.message}"

        /**
         * For example, 502 gives "服务器错误(HTTP 502)" and 404 gives "请求失败(code=404)".
         */
        fun httpError(code: Int): String =
            if (code >= 500) "服务器错误(HTTP $code)" else "请求失败(code=$code)"
    }

    /**
     * whenNull is false, so a success envelope without data delivers false instead of an error.
     */
    fun sendVerificationCode(phone: String, listener: OnResponseListener<Boolean?>) =
        post("/app/sms/send", mapOf("phone" to phone), Boolean::class.java, listener, false)

    /** 绑定成功时服务器在 X-Token 响应头里下发 token，保存后随每个请求发送 */
    fun bindPhoneNumber(phone: String, code: String, listener: OnResponseListener<Boolean?>) =
        send({ newRequest("/app/user/bind-phone").post(json(mapOf("phone" to phone, "code" to code))).build() },
            Boolean::class.java, listener, false) { response ->
            response.header("X-Token")?.let { SharedPreferencesManager.getInstance().saveString(KEY_TOKEN, it) }
        }

    /**
     * The token is removed only after a business success, on the background thread, before the
     * listener runs.
     */
    fun deleteAccount(listener: OnResponseListener<Boolean?>) =
        post("/app/user/delete", emptyMap(), Boolean::class.java, listener, false) { clearToken() }

    /**
     * There is no whenNull here, so null data is reported as onError(code, "数据为空").
     */
    fun getPayPopList(listener: OnResponseListener<SzkjGoodsPayPopRespMapVO>) =
        get("/app/goods/pay-pop", emptyMap(), SzkjGoodsPayPopRespMapVO::class.java, listener)

    fun getUserInfo(listener: OnResponseListener<SzkjUserRespAPPVO>) =
        get("/app/user/info", emptyMap(), SzkjUserRespAPPVO::class.java, listener)

    fun getMe(listener: OnResponseListener<UserInfo>) =
        get("/app/user/me", emptyMap(), UserInfo::class.java, listener)

    /**
     * An empty list as whenNull makes null data arrive as an empty list rather than an error; the
     * other list endpoints work the same way.
     */
    fun getUserImgList(listener: OnResponseListener<List<SzkjUserImgRespAPPVO>>) =
        get("/app/user/img/list", emptyMap(), listType<SzkjUserImgRespAPPVO>(), listener, emptyList<SzkjUserImgRespAPPVO>())

    fun addUserImg(url: String, thumbUrl: String, listener: OnResponseListener<Boolean>) =
        post("/app/user/img/add", mapOf("url" to url, "thumbUrl" to thumbUrl), Boolean::class.java, listener, false)

    /**
     * serverType is sent as the "type" field, and Gson writes imgIds as a JSON array.
     */
    fun makeModuleWithImgIds(moduleId: Long, serverType: Int, imgIds: List<Long>, listener: OnResponseListener<SzkjMakeModuleRespAPPVO>) =
        post("/app/module/make/img-ids", mapOf("moduleId" to moduleId, "type" to serverType, "imgIds" to imgIds),
            SzkjMakeModuleRespAPPVO::class.java, listener)

    /**
     * The adapter drops the numeric code and passes only the message to OperationCallback.onError.
     */
    fun makeModuleWithImgIds(moduleId: Long, serverType: Int, imgIds: List<Long>, callback: OperationCallback<SzkjMakeModuleRespAPPVO>) =
        makeModuleWithImgIds(moduleId, serverType, imgIds, adapt(callback::onSuccess, callback::onError))

    /** multipart 提交：moduleId、type、text 与本地图片 file */
    fun makeFileModule(moduleId: Long, serverType: Int, text: String, filePath: String, listener: OnResponseListener<SzkjMakeModuleRespAPPVO>) =
        send({
            // This runs inside send's try. A path that is not a regular file therefore ends as
            // onError(-1, "网络连接失败: 文件不存在: …") rather than an exception. The part is always labeled
            // image/jpeg and named after the file's last path segment.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("moduleId", moduleId.toString())
                .addFormDataPart("type", serverType.toString())
                .addFormDataPart("text", text)
                .addFormDataPart("file", File(filePath).name, fileBody(File(filePath)))
                .build()
            newRequest("/app/module/make/file").post(body).build()
        }, SzkjMakeModuleRespAPPVO::class.java, listener)

    /**
     * The same adapter as the imgIds overload, so only the message reaches onError.
     */
    fun makeFileModule(moduleId: Long, serverType: Int, text: String, filePath: String, callback: OperationCallback<SzkjMakeModuleRespAPPVO>) =
        makeFileModule(moduleId, serverType, text, filePath, adapt(callback::onSuccess, callback::onError))

    /** 单对象查询：status 0/1/4 处理中，2 失败，3 成功 */
    fun queryMakeModule(makeRequestId: String, listener: OnResponseListener<SzkjMakeModuleRespAPPVO>) =
        get("/app/module/make/query", mapOf("makeRequestId" to makeRequestId), SzkjMakeModuleRespAPPVO::class.java, listener)

    /** 列表查询（另一接口）：status 2 处理中，1 成功，0 失败 */
    fun queryMakeModule(makeRequestId: String, callback: RepositoryCallback<List<SzkjMakeModuleRespAPPVO>>) =
        get("/app/module/make/query-list", mapOf("makeRequestId" to makeRequestId), listType<SzkjMakeModuleRespAPPVO>(),
            adapt(callback::onSuccess, callback::onError), emptyList<SzkjMakeModuleRespAPPVO>())

    fun getCategoryList(parentId: Long, type: Int?, listener: OnResponseListener<List<SzkjModuleCategoryRespAPPVO>>) =
        get("/app/module/category/list", mapOf("parentId" to parentId, "type" to type), listType<SzkjModuleCategoryRespAPPVO>(),
            listener, emptyList<SzkjModuleCategoryRespAPPVO>())

    /**
     * ModulePage() as whenNull makes null data an empty page.
     */
    private fun getModulePage(tabId: Long, categoryId: Long, page: Int, pageSize: Int, listener: OnResponseListener<ModulePage>) =
        get("/app/module/list", mapOf("tabId" to tabId, "categoryId" to categoryId, "page" to page, "pageSize" to pageSize),
            ModulePage::class.java, listener, ModulePage())

    /** 空列表表示没有更多 */
    fun getModuleList(page: Int, pageSize: Int, tabId: Long, categoryId: Long, listener: OnResponseListener<List<SzkjModuleRespAPPVO>>) =
        getModulePage(tabId, categoryId, page, pageSize, object : OnResponseListener<ModulePage> {
            // The elvis covers JSON that carries "list": null, which Gson assigns despite the
            // non-null type.
            override fun onSuccess(data: ModulePage) = listener.onSuccess(data.list ?: emptyList())
            override fun onError(code: Int, msg: String) = listener.onError(code, msg)
        })

    fun getModuleById(moduleId: Long, listener: OnResponseListener<SzkjModuleRespAPPVO>) =
        get("/app/module/get", mapOf("id" to moduleId), SzkjModuleRespAPPVO::class.java, listener)

    /** place 1=顶部 Banner，2=金刚位 */
    fun getBannerList(tabId: Long, listener: OnResponseListener<List<SzkjModuleBannerRespAPPVO>>) =
        get("/app/module/banner/list", mapOf("tabId" to tabId), listType<SzkjModuleBannerRespAPPVO>(), listener,
            emptyList<SzkjModuleBannerRespAPPVO>())

    /**
     * A null data field gives 0.
     */
    fun addFavorite(moduleId: Long, listener: OnResponseListener<Int>) =
        post("/app/module/favorite/add", mapOf("moduleId" to moduleId), Int::class.java, listener, 0)

    fun removeFavorite(moduleId: Long, listener: OnResponseListener<Int>) =
        post("/app/module/favorite/remove", mapOf("moduleId" to moduleId), Int::class.java, listener, 0)

    /** 作品（已完成的制作） */
    fun getWorksList(page: Int, pageSize: Int, listener: OnResponseListener<List<SzkjUserOpusRespAPPVO>>) =
        get("/app/user/opus/list", mapOf("page" to page, "pageSize" to pageSize), listType<SzkjUserOpusRespAPPVO>(),
            listener, emptyList<SzkjUserOpusRespAPPVO>())

    /** 商品列表：type 1=积分包，2=会员 */
    fun getGoodsList(type: Int, listener: OnResponseListener<List<GoodsItem>>) =
        get("/app/goods/list", mapOf("type" to type), listType<GoodsItem>(), listener, emptyList<GoodsItem>())

    /** 下单，返回给支付宝 SDK 的 orderString；权益只在支付回调到达服务器后发放 */
    fun createOrder(goodsId: Long, listener: OnResponseListener<PayOrder>) =
        post("/app/order/create", mapOf("goodsId" to goodsId), PayOrder::class.java, listener)

    private fun clearToken() = SharedPreferencesManager.getInstance().remove(KEY_TOKEN)

    /**
     * Gson skips null map entries by default, so they are left out of the JSON body.
     */
    private fun json(body: Map<String, Any?>): RequestBody = gson.toJson(body).toRequestBody(JSON)

    /**
     * The exception is thrown while the request is being built, which send turns into an onError
     * call.
     */
    private fun fileBody(file: File): RequestBody {
        if (!file.isFile) throw IOException("文件不存在: ${file.path}")
        return file.asRequestBody("image/jpeg".toMediaType())
    }

    /**
     * Inline reified T gives TypeToken the real element type. Without it, Gson would decode list
     * elements as generic maps instead of the model class.
     */
    private inline fun <reified T> listType(): Type = object : TypeToken<List<T>>() {}.type

    /**
     * Only the message is forwarded; the numeric code is dropped.
     */
    private fun <T> adapt(success: (T) -> Unit, error: (String) -> Unit) = object : OnResponseListener<T> {
        override fun onSuccess(data: T) = success(data)
        override fun onError(code: Int, msg: String) = error(msg)
    }

    private fun <T> get(path: String, query: Map<String, Any?>, type: Type, listener: OnResponseListener<T>, whenNull: Any? = NO_DATA) =
        send({ newRequest(path, query).get().build() }, type, listener, whenNull)

    private fun <T> post(path: String, body: Map<String, Any?>, type: Type, listener: OnResponseListener<T>, whenNull: Any? = NO_DATA,
                         onOk: ((Response) -> Unit)? = null) =
        send({ newRequest(path).post(json(body)).build() }, type, listener, whenNull, onOk)

    /**
     * 发请求并解包信封；whenNull 为 data 为空时交付的值（NO_DATA 表示报错“数据为空”）。
     * onOk 在业务成功时于后台线程执行（如保存 token）。
     */
    private fun <T> send(build: () -> Request, type: Type, listener: OnResponseListener<T>, whenNull: Any? = NO_DATA,
                         onOk: ((Response) -> Unit)? = null) {
        // Building the request inside the try turns URL, JSON and file errors into onError(-1,
        // "网络连接失败: …") on the main thread. Nothing reaches the caller synchronously.
        val call = try {
            client.newCall(build())
        } catch (e: Exception) {
            LogUtils.e(TAG, "请求构建失败: ${e.message}")
            postMain { listener.onError(-1, "网络连接失败: ${e.message}") }
            return
        }
        call.enqueue(object : Callback {
            // Timeouts, DNS errors and refused connections all arrive with code -1, and their text
            // comes from transportError.
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(TAG, "${call.request().url} 失败: ${e.message}")
                postMain { listener.onError(-1, transportError(e)) }
            }

            override fun onResponse(call: Call, response: Response) {
                // response.use closes the body even if unwrap throws. Any exception, such as a
                // Gson type mismatch or a failing onOk, becomes onError(-1, "数据解析失败: …").
                val deliver = try {
                    response.use { unwrap(it, type, listener, whenNull, onOk) }
                } catch (e: Exception) {
                    val msg = "数据解析失败: ${e.message}"
                    LogUtils.e(TAG, msg)
                    ({ listener.onError(-1, msg) })
                }
                // Every outcome is posted exactly once from here, which keeps listener calls on
                // the main thread.
                postMain(deliver)
            }
        })
    }

    /** 在后台线程解包响应，返回要在主线程执行的回调 */
    @Suppress("UNCHECKED_CAST")
    private fun <T> unwrap(response: Response, type: Type, listener: OnResponseListener<T>, whenNull: Any?,
                           onOk: ((Response) -> Unit)?): () -> Unit {
        // The body is read fully on the background thread; a missing body becomes "".
        val body = response.body?.string().orEmpty()
        // A body that is not valid JSON, or not a JSON object, gives a null root rather than an
        // exception.
        val root = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
        val envelope = root?.let { runCatching { gson.fromJson(it, ErrorResponse::class.java) }.getOrNull() }
        // For example, HTTP 502 with an HTML body has no envelope, so the result is onError(502,
        // "服务器错误(HTTP 502)"). HTTP 200 with unparseable text gives onError(-1, "数据解析失败"). A
        // non-2xx reply whose envelope code is 0 is also reported by its HTTP status, because 0
        // would otherwise count as success.
        if (envelope == null || (!response.isSuccessful && envelope.code == 0)) {
            val code = if (response.isSuccessful) -1 else response.code
            val msg = if (response.isSuccessful) "数据解析失败" else httpError(response.code)
            return { listener.onError(code, msg) }
        }
        // For example, {"code":401,"msg":""} gives onError(401, "请求失败(code=401)"), while a
        // non-blank msg is passed through unchanged.
        if (envelope.code != 0 && envelope.code != 200) {
            val msg = envelope.msg?.takeIf { it.isNotEmpty() } ?: "请求失败(code=${envelope.code})"
            return { listener.onError(envelope.code, msg) }
        }
        // root cannot be null here, because an envelope exists only when root parsed. A missing
        // "data" key is treated the same as JSON null.
        val data = root!!.get("data")
        // For example, {"code":200,"data":null} gives onSuccess(0) for addFavorite but
        // onError(200, "数据为空") for getPayPopList.
        val value: Any? = if (data == null || data.isJsonNull) whenNull else gson.fromJson<Any>(data, type)
        if (value === NO_DATA) return { listener.onError(envelope.code, "数据为空") }
        // onOk runs only on full success, before the success closure is posted. A token saved here
        // is therefore already stored when the listener runs.
        onOk?.invoke(response)
        // The cast is unchecked, so type and whenNull must both produce a T for the listener.
        return { listener.onSuccess(value as T) }
    }
}
