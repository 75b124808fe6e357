/*
 * Wraps the diary backend's REST calls in RxJava Singles and Observables, each making its own
 * OkHttpClient and running blocking calls on the io scheduler. Every request sends the base
 * headers. Authorized requests also add a token read from default shared preferences, so that
 * token must be stored before any such call or building the request throws. Backup posts local
 * diaries and writes the returned server ids back through DiaryManager. Restore lists server ids,
 * skips ones already held locally, fetches each remaining diary, and either re-uploads a newer
 * local copy or replaces it with the server's version and its downloaded photos.
 */
package jp.co.veltator.mujinikki.async

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.preference.PreferenceManager
import com.bugsnag.android.Bugsnag
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO
import jp.co.veltator.mujinikki.diaries.DiaryManager
import jp.co.veltator.mujinikki.valuables.SharedPrefKey
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object BackupAPI {
    private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * This ends with a slash, so every path below is appended without a leading one. The system
     * property mujinikki.api_base_url, read on each use, replaces the default.
     */
    private val BASE_URL: String
        get() = System.getProperty("mujinikki.api_base_url", "https://api.diary-app.example/api/v1/")
    /**
     * Keeps only the part of the version literal before the first dot: "2.2.7" splits into "2",
     * "2", "7", so the Accept header below asks for version=2.
     */
    private val MAJOR_VERSION: Int = "2.2.7".split(".").first().toInt()
    /**
     * getAuthorizedHeaders copies these and adds Authorization; downloadImages sends them alone to
     * hosts that are not the API's.
     */
    private val BASE_HEADERS: Map<String, String> = mapOf(
        "Accept-Language" to "jp",
        "Content-Type" to "application/json; charset=utf-8",
        "Accept" to "application/vnd.diary-app.example+json; version=$MAJOR_VERSION"
    )

    @JvmStatic
    fun signup(email: String, password: String, passwordConfirmation: String): Single<Response> {
        // The JSON is built when signup is called, but the request runs only when the returned
        // Single is subscribed, on an io thread.
        val client = OkHttpClient()
        val json = JSONObject().also {
            it.put("email", email)
            it.put("password", password)
            it.put("password_confirmation", passwordConfirmation)
        }
        return Single.create<Response> { subscriber ->
            val body = json.toString().toRequestBody(MEDIA_TYPE_JSON)
            val request = Request.Builder()
                .url("${BASE_URL}signup")
                .post(body)
                .headers(BASE_HEADERS.toHeaders())
                .build()
            // Any status code, including errors, arrives through onSuccess as the raw Response;
            // only an IOException ends the Single with an error, so callers must check the code
            // and close the body.
            try {
                val response: Response = client.newCall(request).execute()
                subscriber.onSuccess(response)
            } catch (e: IOException) {
                Bugsnag.notify(e)
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun login(email: String, password: String): Single<Response> {
        val client = OkHttpClient()
        val json = JSONObject().also {
            it.put("email", email)
            it.put("password", password)
        }
        return Single.create<Response> { subscriber ->
            val body = json.toString().toRequestBody(MEDIA_TYPE_JSON)

            val request = Request.Builder()
                .url("${BASE_URL}login")
                .post(body)
                .headers(BASE_HEADERS.toHeaders())
                .build()
            try {
                // As in signup, a rejected login still succeeds here with a non-2xx Response.
                val response: Response = client.newCall(request).execute()
                subscriber.onSuccess(response)
            } catch (e: IOException) {
                Bugsnag.notify(e)
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun fetchEmail(context: Context): Single<String> {
        val client = OkHttpClient()
        // getAuthorizedHeaders runs inside create but outside the try, so a missing token ends the
        // Single through create's own error handling, without the Bugsnag report below.
        return Single.create<String> { subscriber ->
            val request = Request.Builder()
                .url("${BASE_URL}users/me")
                .get()
                .headers(getAuthorizedHeaders(context).toHeaders())
                .build()

            try {
                // A missing body becomes an exception here; the catch below reports it and ends
                // the Single with it.
                val body = client.newCall(request).execute().body?.string()
                    ?: throw IllegalStateException("Unexpected response.")
                // getString throws a JSONException if the key is absent; the catch below treats it
                // like a network failure.
                subscriber.onSuccess(JSONObject(body).getString("email"))
            } catch (e: Exception) {
                Bugsnag.notify(e)
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun createPurchase(
        context: Context,
        orderId: String?,
        purchaseTime: Long,
        purchaseToken: String,
        purchaseSignature: String
    ): Single<Response> {
        val client = OkHttpClient()
        val json = JSONObject().also {
            it.put("order_id", orderId)
            it.put("time", purchaseTime)
            it.put("token", purchaseToken)
            it.put("signature", purchaseSignature)
        }
        return Single.create<Response> { subscriber ->
            val body = json.toString().toRequestBody(MEDIA_TYPE_JSON)

            val request = Request.Builder()
                .url("$BASE_URL${"purchases"}")
                .post(body)
                .headers(getAuthorizedHeaders(context).toHeaders())
                .build()

            try {
                val response = client.newCall(request).execute()
                when {
                    // On a 2xx code the raw Response is passed on; any other code is turned into
                    // an error whose message includes the response.
                    response.isSuccessful -> subscriber.onSuccess(response)
                    else -> subscriber.onError(IllegalStateException("Unexpected code $response"))
                }
                subscriber.onSuccess(response)
            } catch (e: IOException) {
                Bugsnag.notify(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun hasSubscription(context: Context): Single<Boolean> {
        val client = OkHttpClient()
        return Single.create<Boolean> { subscriber ->
            val request = Request.Builder()
                .url("${BASE_URL}users/has_subscription")
                .get()
                .headers(getAuthorizedHeaders(context).toHeaders())
                .build()

            try {
                val response = client.newCall(request).execute()
                when {
                    response.isSuccessful -> {
                        val body = response.body ?: error("Required value was null.")
                        subscriber.onSuccess(JSONObject(body.string()).getBoolean("result"))
                    }
                    // A 404 counts as having no subscription rather than as a failure.
                    response.code == 404 -> subscriber.onSuccess(false)
                    else -> subscriber.onError(IllegalStateException("Unexpected code $response"))
                }
            } catch (e: Exception) {
                // Network failures, a missing body and malformed or keyless JSON are all reported
                // and resolved as false, so callers see false instead of an error for these cases.
                Bugsnag.notify(e)
                subscriber.onSuccess(false)
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Returns the server ids of the user's diaries.
     */
    fun index(context: Context): Single<List<Int>> {
        val client = OkHttpClient()
        // This Single carries the raw body text; the two maps after subscribeOn parse it, so a
        // body of {"ids":[3,7]} becomes the list [3, 7] and a body without ids fails with a
        // JSONException.
        return Single.create<String> { subscriber ->
            val request = Request.Builder()
                .url("${BASE_URL}diaries")
                .get()
                .headers(getAuthorizedHeaders(context).toHeaders())
                .build()

            try {
                val response = client.newCall(request).execute()
                when {
                    response.isSuccessful -> {
                        val body = checkNotNull(response.body)
                        subscriber.onSuccess(body.string())
                    }
                    else -> subscriber.onError(IllegalStateException("Unexpected code $response"))
                }
            } catch (e: Exception) {
                Bugsnag.notify(e)
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.io())
            .map { JSONObject(it).getJSONArray("ids") }
            .map { (0 until it.length()).map { i -> it.getInt(i) } }
    }

    @JvmStatic
    fun idsToRestore(context: Context): Observable<Int> = Observable.defer {
        // This blocks the subscribing thread while it reads every local diary's server id, on
        // subscription, so diaries uploaded earlier in the same chain count as here. Server ids
        // already in this list are filtered out below.
        val localItems = Observable
            .fromIterable(DiaryManager(context).getDiaryItemsAll())
            .map { it.idInApi }
            .toList()
            .blockingGet()
        // With local server ids [3] and an index of [3, 7], only 7 is emitted.
        index(context)
            .flattenAsObservable { it }
            .filter { !localItems.contains(it) }
            .doOnError { Bugsnag.notify(it) }
    }

    @JvmStatic
    fun backupDiaries(context: Context, diaries: List<DiaryItemDTO>): Observable<Int> {
        // The timestamp is written when this method is called, before any upload runs or succeeds.
        updateLatestUpdate(context)
        val client = OkHttpClient()
        val diaryManager = DiaryManager(context)
        // Each POST runs synchronously inside the mapper on the io thread, one diary at a time.
        return Observable.fromIterable(diaries).subscribeOn(Schedulers.io())
            .flatMapSingle { diaryItemDTO ->
                val body = diaryItemDTO.json.toString().toRequestBody(MEDIA_TYPE_JSON)

                val request = Request.Builder()
                    .url("${BASE_URL}diaries")
                    .post(body)
                    .headers(getAuthorizedHeaders(context).toHeaders())
                    .build()

                try {
                    val response = client.newCall(request).execute()
                    when {
                        response.isSuccessful -> {
                            val responseBody = checkNotNull(response.body)
                            // string() reads the whole body and closes it; the error path closes
                            // the Response explicitly so its connection is released.
                            return@flatMapSingle Single.just(responseBody.string())
                        }
                        else -> return@flatMapSingle Single.error<String>(
                            IllegalStateException(
                                "Unexpected code $response"
                            )
                        ).also { response.close() }
                    }
                } catch (e: Exception) {
                    // Exceptions become an error Single, so the first failing diary ends the whole
                    // stream and later diaries are not sent.
                    return@flatMapSingle Single.error<String>(e)
                }
            }
            .flatMapSingle { body ->
                val json = JSONObject(body)
                // Both ids must be in the reply: {"id_in_device":5,"id_in_api":42} calls
                // updateItem(5, 42) and emits 5, telling the caller which local diary was
                // uploaded.
                return@flatMapSingle if (json.has("id_in_api") && json.has("id_in_device")) {
                    diaryManager.updateItem(json.getInt("id_in_device"), json.getInt("id_in_api"))
                    Single.just(json.getInt("id_in_device"))
                } else {
                    Single.error<Int>(IllegalStateException("Illegal format of response"))
                }
            }
            .doOnError { Bugsnag.notify(it) }
    }

    @JvmStatic
    fun restoreDiaries(context: Context): Observable<Int> {
        // As in backupDiaries, the timestamp is stamped when called, and the nested backupDiaries
        // or updateDiary calls below stamp it again.
        updateLatestUpdate(context)
        val diaryManager = DiaryManager(context)
        val client = OkHttpClient()
        // subscribeOn here also moves idsToRestore's blocking local read onto an io thread.
        return idsToRestore(context).subscribeOn(Schedulers.io())
            .flatMapSingle { idInServer ->
                val request = Request.Builder()
                    .url("${BASE_URL}diaries/$idInServer")
                    .get()
                    .headers(getAuthorizedHeaders(context).toHeaders())
                    .build()

                try {
                    val response = client.newCall(request).execute()
                    when {
                        response.isSuccessful -> {
                            val body = checkNotNull(response.body)
                            Single.just(body.string())
                        }
                        else -> Single.error<String>(IllegalStateException("Unexpected code $response"))
                    }
                } catch (e: IOException) {
                    Single.error<String>(e)
                }
            }
            .map { body ->
                val json = JSONObject(body).getJSONObject("diary")
                val local = diaryManager.getItemByDate(json.getLong("date"))
                // The local copy wins only when strictly newer: local updatedAt 200 against server
                // updated 150 re-uploads the local diary and emits the id that backupDiaries
                // returns; equal times take the server's copy.
                if (local.updatedAt > json.getLong("updated")) {
                    return@map backupDiaries(context, listOf(local)).blockingLast()
                } else {
                    // The old row is deleted only when its id is positive, and the server's copy
                    // is then added as a new row.
                    if (local.id > 0) diaryManager.deleteItem(local.id)

                    // Each photo is saved under the diary's date. blockingLast keeps only the path
                    // returned for the last photo, and gives null for an empty photos array.
                    val imagePath = if (json.has("photos")) {
                        downloadImages(
                            context,
                            (0 until json.getJSONArray("photos").length())
                                .map { json.getJSONArray("photos").getString(it) }
                        )
                            .map { AsyncSaveFiles.saveFile(context, json.getLong("date"), it) }
                            .blockingLast(null)
                    } else {
                        null
                    }
                    // The server's diary id is passed last so the new local row keeps its link to
                    // the server.
                    val newItem = diaryManager.addItem(
                        json.getLong("date"),
                        json.getString("body"),
                        imagePath,
                        json.getInt("id")
                    )
                    // The freshly added item is sent back with a blocking PUT before its new local
                    // id is emitted; a failed PUT throws here and ends the stream.
                    updateDiary(context, newItem).blockingGet()
                    return@map newItem.id
                }

            }
            .doOnError { Bugsnag.notify(it) }
    }

    private fun downloadImages(context: Context, links: List<String>): Observable<Bitmap> {
        val client = OkHttpClient()
        return Observable.fromIterable(links).subscribeOn(Schedulers.io())
            .flatMapSingle { url ->
                val headers = if (isApiUrl(url)) getAuthorizedHeaders(context) else BASE_HEADERS
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .headers(headers.toHeaders())
                    .build()

                try {
                    val response = client.newCall(request).execute()
                    return@flatMapSingle when {
                        // A failed download becomes an error Single, which ends the whole image
                        // stream and so the restore that waits on it.
                        response.isSuccessful -> Single.just(response)
                        else -> Single.error<Response>(IllegalStateException("Unexpected code $response"))
                    }
                } catch (e: Exception) {
                    return@flatMapSingle Single.error<Response>(e)
                }
            }
            .map { response ->
                val body = checkNotNull(response.body)
                // use closes the body once decoding finishes. BitmapFactory.decodeStream returns
                // null for data it cannot decode, and RxJava's map rejects a null with a
                // NullPointerException.
                body.use { BitmapFactory.decodeStream(it.byteStream()) }
            }
            .doOnError { Bugsnag.notify(it) }
    }

    @JvmStatic
    fun updateDiary(context: Context, diaryItemDTO: DiaryItemDTO): Single<String> {
        updateLatestUpdate(context)
        val client = OkHttpClient()
        return Single.create<String> { subscriber ->
            val body = diaryItemDTO.json.toString().toRequestBody(MEDIA_TYPE_JSON)

            val request = Request.Builder()
                .url("${BASE_URL}diaries/${diaryItemDTO.idInApi}")
                .put(body)
                .headers(getAuthorizedHeaders(context).toHeaders())
                .build()

            try {
                val response = client.newCall(request).execute()
                when {
                    response.isSuccessful -> {
                        val responseBody = checkNotNull(response.body)
                        subscriber.onSuccess(responseBody.string())
                    }
                    else -> subscriber.onError(IllegalStateException("Unexpected code $response"))
                }
            } catch (e: IOException) {
                Bugsnag.notify(e)
                subscriber.onError(e)
            }
        }.subscribeOn(Schedulers.io()).doOnError { Bugsnag.notify(it) }
    }


    private fun updateLatestUpdate(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().also {
            // Records the current time in the default locale with a year/month/day pattern and an
            // hour without a leading zero; apply writes the preference in the background.
            it.putString(SharedPrefKey.KEY_LATEST_UPDATE, SimpleDateFormat("yyyy/MM/dd H:mm").format(Date()))
            it.apply()
        }
    }

    private fun isApiUrl(url: String): Boolean {
        // A string that does not parse as an HTTP URL counts as not belonging to the API.
        val target = url.toHttpUrlOrNull() ?: return false
        val base = BASE_URL.toHttpUrl()
        // Ports are compared as resolved numbers, so a URL with no explicit port on https matches
        // an https base at 443, while an http link to the same host does not match.
        return target.scheme == base.scheme && target.host == base.host && target.port == base.port
    }

    private fun getAuthorizedHeaders(context: Context): Map<String, String> {
        // A fresh map keeps BASE_HEADERS unchanged across calls.
        val map = mutableMapOf<String, String>()
        map.putAll(BASE_HEADERS)
        // A missing token throws IllegalStateException from error(), which surfaces wherever the
        // request is being built.
        val token = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(SharedPrefKey.KEY_ACCESS_TOKEN, null)
            ?: error("Couldn't find access token.")
        // The header value puts the token after the fixed prefix Token token=.
        map["Authorization"] = "Token token=$token"

        return map
    }
}
