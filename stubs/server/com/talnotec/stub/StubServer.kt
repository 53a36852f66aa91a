// Stand-in for the app's REST server (network/ApiService.kt): JDK HttpServer + Gson, state in memory from seed.json.
package com.talnotec.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID

/**
 * Serves the app's REST calls from one in-memory JSON tree parsed from the seed text; reset parses
 * it again and clears issued hashes, mail codes and the request log. serve strips the /v1.3/
 * prefix, answers uploaded files and the release-note images directly, and otherwise parses query,
 * form or multipart fields into a Req. Under the server's lock it logs the path, picks a handler
 * from routes or wallRoute, and for any path outside public maps a userHash header, Bearer token
 * or userHash field to a user through hashes. Handlers change state in place and build replies
 * with obj; a Fail becomes its status code and a JSON error body, any other exception a 500. Keys
 * starting with "_" stay on the server, and view strips them from posts, comments and paged lists.
 */
class StubServer(private val seedText: String = defaultSeed()) {

    class Fail(val code: Int, message: String) : RuntimeException(message)

    /** One request: its form/multipart/query fields, uploaded files and the signed-in user (null on public routes). */
    class Req(val fields: Map<String, List<String>>, val files: Map<String, ByteArray>, var user: JsonObject? = null) {
        fun opt(name: String) = fields[name]?.firstOrNull()
        fun str(name: String) = opt(name)?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "Missing field: $name")
        fun all(name: String) = fields[name].orEmpty().filter { it.isNotEmpty() }
    }

    private val gson = GsonBuilder().serializeNulls().create()
    private var http: HttpServer? = null
    lateinit var state: JsonObject
        private set
    val hashes = mutableMapOf<String, String>()          // user hash -> user id
    val codes = mutableMapOf<String, String>()           // email -> code sent by mail (sign-up / reset)
    val requests = mutableListOf<String>()               // "path" of each call, in order
    var baseUrl = ""
        private set
    /** Called with each live comment written by live/setComment (tests wire it to the Realtime Database stand-in). */
    var onLiveComment: ((JsonObject) -> Unit)? = null
    private var nextId = 1000L

    init { reset() }

    @Synchronized fun reset() {
        state = JsonParser().parse(seedText).asJsonObject
        hashes.clear(); codes.clear(); requests.clear()
    }

    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/v1.3/") { ex -> serve(ex) }
        server.start()
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}/v1.3/"
        return baseUrl
    }

    fun stop() { http?.stop(0); http = null }

    /** Signs a seeded user in the way user/authenticate does; returns the hash. */
    @Synchronized fun hashFor(email: String): String =
        issueHash(users().first { it.s("email").equals(email, true) })

    // ---------------------------------------------------------------- HTTP
    private fun serve(ex: HttpExchange) {
        var code = 200
        val out: JsonElement = try {
            val path = ex.requestURI.path.removePrefix("/v1.3/").trim('/')
            if (path.startsWith("files/")) return sendFile(ex, uploads[path.removePrefix("files/")])
            // The release-notes images that the seed names are kept beside it (stubs/server/version1/...).
            if (state.getAsJsonObject("releaseNotes").entrySet().any { n -> n.value.asJsonArray.any { it.asString == path } })
                return sendFile(ex, File("stubs/server", path).readBytes())
            val req = parse(ex)
            synchronized(this) {
                requests.add(path)
                val route = routes[path] ?: wallRoute(path) ?: throw Fail(404, "Unknown endpoint $path")
                if (path !in public) {
                    val hash = ex.requestHeaders.getFirst("userHash") ?: ex.requestHeaders.getFirst("User-Hash")
                        ?: ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: req.opt("userHash")
                    val id = hashes[hash] ?: throw Fail(401, "Unauthorized")
                    req.user = users().first { it.s("id") == id }
                }
                route(req)
            }
        } catch (f: Fail) {
            code = f.code; err(f.message!!)
        } catch (e: Exception) {
            code = 500; err(e.toString())
        }
        val bytes = gson.toJson(out).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun sendFile(ex: HttpExchange, bytes: ByteArray?) {
        ex.sendResponseHeaders(if (bytes == null) 404 else 200, if (bytes == null) -1 else bytes.size.toLong())
        ex.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    private val uploads = mutableMapOf<String, ByteArray>()

    private fun parse(ex: HttpExchange): Req {
        val fields = mutableMapOf<String, MutableList<String>>()
        val files = mutableMapOf<String, ByteArray>()
        fun form(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split('=', limit = 2)
            fields.getOrPut(URLDecoder.decode(kv[0], "UTF-8")) { mutableListOf() }
                .add(URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
        }
        form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) {
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            val text = String(body, Charsets.ISO_8859_1)
            for (part in text.split(boundary).drop(1)) {
                if (part.startsWith("--")) break
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                if (head.contains("filename=")) files[name] = content
                else fields.getOrPut(name) { mutableListOf() }.add(String(content, Charsets.UTF_8))
            }
        } else form(String(body, Charsets.UTF_8))
        return Req(fields, files)
    }

    // ---------------------------------------------------------------- JSON helpers
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o ->
        o.addProperty("success", true)
        pairs.forEach { (k, v) -> o.add(k, json(v)) }
        // Replies carry their text under both names the app's models read.
        if (o.has("message") && !o.has("msg")) o.add("msg", o.get("message"))
        if (o.has("msg") && !o.has("message")) o.add("message", o.get("msg"))
    }
    private fun json(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(json(it)) } }
        else -> gson.toJsonTree(v)
    }
    private fun msg(m: String) = obj("message" to m)
    private fun err(m: String) = JsonObject().apply {
        addProperty("success", false); addProperty("message", m); addProperty("msg", m); addProperty("error", m)
    }
    private fun JsonObject.s(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    private fun JsonObject.n(k: String): Long = get(k)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.arr(k: String): JsonArray = getAsJsonArray(k) ?: JsonArray().also { add(k, it) }
    private fun JsonArray.objs() = filter { it.isJsonObject }.map { it.asJsonObject }
    private fun JsonArray.has(v: String) = any { it.asString == v }
    private fun JsonArray.drop(v: String) { removeAll { it.asString == v } }
    private fun list(k: String) = state.arr(k)
    private fun users() = list("users").objs()
    private fun newId(): String {
        val max = (state.entrySet().flatMap { (_, v) -> if (v.isJsonArray) v.asJsonArray.objs() else emptyList() } +
            state.getAsJsonObject("walls").entrySet().flatMap { it.value.asJsonArray.objs() } +
            state.getAsJsonObject("comments").entrySet().flatMap { it.value.asJsonArray.objs() })
            .mapNotNull { it.s("id")?.toLongOrNull() }.maxOrNull() ?: 0
        nextId = maxOf(nextId, max + 1)
        return (nextId++).toString()
    }
    /** Artists and managers have role 5 and above; "0" is a free user, other roles subscribed fans. */
    private fun isArtist(u: JsonObject) = (u.s("roleId")?.toIntOrNull() ?: 0) >= 5
    private fun now() = System.currentTimeMillis() / 1000
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun issueHash(user: JsonObject): String = UUID.randomUUID().toString().replace("-", "").also { hashes[it] = user.s("id")!! }
    private fun byId(items: JsonArray, id: String?, what: String) =
        items.objs().firstOrNull { it.s("id") == id } ?: throw Fail(404, "$what not found")
    private fun upload(req: Req, part: String): String? = req.files[part]?.let { bytes ->
        val id = newId(); uploads[id] = bytes; baseUrl + "files/" + id
    }

    /** The public form of a user, as the app shows it on posts and comments. */
    private fun person(u: JsonObject, me: JsonObject?): JsonObject = JsonObject().also { p ->
        for (k in listOf("id", "firstName", "lastName", "username", "avatarUrl", "about", "roleId", "roleLabel", "color"))
            p.add(k, u.get(k) ?: JsonPrimitive(""))
        p.addProperty("isBlocked", me?.arr("_blocked")?.has(u.s("id")!!) == true)
    }
    private fun personById(id: String?, me: JsonObject?) = users().firstOrNull { it.s("id") == id }?.let { person(it, me) }

    /** A stored item as the caller sees it: private "_" keys dropped, liked / owner worked out for him. */
    private fun view(item: JsonObject, me: JsonObject?, ownerKey: String = "owner"): JsonObject = JsonObject().also { o ->
        item.entrySet().filter { !it.key.startsWith("_") }.forEach { o.add(it.key, it.value.deepCopy()) }
        if (item.has("_likedBy")) o.addProperty("liked", item.arr("_likedBy").has(me?.s("id") ?: ""))
        if (item.has("_ownerId")) o.add(ownerKey, personById(item.s("_ownerId"), me))
        if (item.has("_mentions")) o.add("mentions", json(item.arr("_mentions").mapNotNull { personById(it.asString, me) }))
    }

    /** Cursor paging: first page when lastId is empty; "next" = items after lastId, "prev" = items before it. */
    private fun page(items: List<JsonObject>, req: Req, me: JsonObject?, ownerKey: String = "owner"): JsonObject {
        val size = state.n("pageSize").toInt().takeIf { it > 0 } ?: 10
        val lastId = req.opt("lastId").orEmpty()
        val at = items.indexOfFirst { it.s("id") == lastId }
        val (from, to) = when {
            lastId.isEmpty() || at < 0 -> 0 to minOf(size, items.size)
            req.opt("dir") == "prev" -> maxOf(0, at - size) to at
            else -> at + 1 to minOf(items.size, at + 1 + size)
        }
        val edge = if (req.opt("dir") == "prev" && lastId.isNotEmpty()) from == 0 else to >= items.size
        return obj("data" to items.subList(from, to).map { view(it, me, ownerKey) }, "edge" to edge)
    }
    private fun newestFirst(items: JsonArray) = items.objs().sortedByDescending { it.s("id")?.toLongOrNull() ?: 0 }

    // ---------------------------------------------------------------- walls: {wall,fanwall,premiumwall}/...
    private fun wallRoute(path: String): ((Req) -> JsonElement)? {
        val wall = path.substringBefore('/')
        val action = path.substringAfter('/')
        val posts = state.getAsJsonObject("walls").getAsJsonArray(wall) ?: return null
        fun post(r: Req) = byId(posts, r.str("postId"), "Post")
        fun comments(postId: String) = state.getAsJsonObject("comments").arr(postId)
        fun comment(r: Req): Pair<JsonObject, JsonObject> {
            val id = r.str("commentId")
            for (p in posts.objs()) comments(p.s("id")!!).objs().firstOrNull { it.s("id") == id }?.let { return p to it }
            throw Fail(404, "Comment not found")
        }
        fun like(item: JsonObject, me: JsonObject, on: Boolean, what: String): JsonObject {
            val likedBy = item.arr("_likedBy"); val id = me.s("id")!!
            if (on != likedBy.has(id)) {
                if (on) likedBy.add(id) else likedBy.drop(id)
                item.addProperty("likes", maxOf(0, item.n("likes") + if (on) 1 else -1))
            }
            return msg(if (on) "$what liked" else "$what unliked").apply { addProperty("likes", item.n("likes")) }
        }
        fun mayPost(me: JsonObject) {
            val artist = isArtist(me)
            val fansMayPost = state.getAsJsonObject("appEnv").get("fanwallAllCanPost")?.asBoolean == true
            if (wall == "wall" && !artist) throw Fail(403, "Only the artist can post here")
            if (wall == "premiumwall" && !artist && me.s("roleId") == "0") throw Fail(403, "Subscribe to post here")
            if (wall == "fanwall" && !artist && !fansMayPost && me.s("roleId") == "0") throw Fail(403, "You can't post here")
        }
        fun isOwnerOrArtist(item: JsonObject, me: JsonObject) =
            item.s("_ownerId") == me.s("id") || isArtist(me)
        return when (action) {
            "getPosts" -> { r ->
                if (wall == "premiumwall" && r.user!!.s("roleId") == "0") throw Fail(403, "Premium content is for subscribers")
                page(newestFirst(posts).sortedByDescending { it.get("pinned")?.asBoolean == true }, r, r.user)
            }
            "getPost" -> { r -> obj("data" to view(post(r), r.user)) }
            "setPost", "modPost" -> { r ->
                val me = r.user!!
                val p = if (action == "setPost") JsonObject().also {
                    mayPost(me)
                    it.addProperty("id", newId()); it.addProperty("_ownerId", me.s("id")); it.addProperty("createdTs", now())
                    for (k in listOf("likes", "comments", "views", "lastCommentTs")) it.addProperty(k, 0)
                    it.addProperty("pinned", false); it.add("_likedBy", JsonArray())
                } else post(r).also { if (!isOwnerOrArtist(it, me)) throw Fail(403, "Not your post") }
                r.fields.filterKeys { it != "userHash" && it != "postId" }.forEach { (k, v) -> p.addProperty(k, v.first()) }
                upload(r, r.files.keys.firstOrNull() ?: "")?.let { p.addProperty("mediaUrl", it) }
                if (action == "setPost") posts.add(p)
                obj("data" to view(p, me), "id" to p.s("id"), "message" to if (action == "setPost") "Post created" else "Post updated")
            }
            "deletePost" -> { r ->
                val p = post(r)
                if (!isOwnerOrArtist(p, r.user!!)) throw Fail(403, "Not your post")
                posts.remove(p); state.getAsJsonObject("comments").remove(p.s("id")); msg("Post deleted")
            }
            "pinPost", "unpinPost" -> { r ->
                if (!isArtist(r.user!!)) throw Fail(403, "Only the artist can pin posts")
                post(r).addProperty("pinned", action == "pinPost"); msg(if (action == "pinPost") "Post pinned" else "Post unpinned")
            }
            "likePost", "unlikePost" -> { r -> like(post(r), r.user!!, action == "likePost", "Post") }
            "reportPost" -> { r -> post(r).arr("_reportedBy").add(r.user!!.s("id")); msg("Post reported") }
            "getComments" -> { r -> post(r); page(newestFirst(comments(r.str("postId"))), r, r.user, "user") }
            "setComment" -> { r ->
                val p = post(r)
                val c = JsonObject().apply {
                    addProperty("id", newId()); addProperty("message", r.str("msg")); addProperty("createdTs", now())
                    addProperty("_ownerId", r.user!!.s("id")); addProperty("likes", 0); add("_likedBy", JsonArray())
                    add("_mentions", json(r.all("mentions[]").filter { m -> users().any { it.s("id") == m } }))
                }
                comments(p.s("id")!!).add(c)
                p.addProperty("comments", p.n("comments") + 1); p.addProperty("lastCommentTs", c.n("createdTs"))
                obj("id" to c.s("id"), "data" to view(c, r.user, "user"))
            }
            "deleteComment" -> { r ->
                val (p, c) = comment(r)
                if (!isOwnerOrArtist(c, r.user!!)) throw Fail(403, "Not your comment")
                comments(p.s("id")!!).remove(c); p.addProperty("comments", maxOf(0, p.n("comments") - 1)); msg("Comment deleted")
            }
            "likeComment", "unlikeComment" -> { r -> like(comment(r).second, r.user!!, action == "likeComment", "Comment") }
            "reportComment" -> { r -> comment(r).second.arr("_reportedBy").add(r.user!!.s("id")); msg("Comment reported") }
            else -> null
        }
    }

    // ---------------------------------------------------------------- everything else
    private val public = setOf("user/authenticate", "user/emailReg", "user/checkInvitation", "user/passwordReset",
        "user/passwordResetSet", "user/emailRegUser", "main/getAppEnv", "main/getReleaseNotes")

    private infix fun String.handles(f: (Req) -> JsonElement) = Pair(this, f)
    private fun me(r: Req) = r.user!!
    private fun account(u: JsonObject) = JsonObject().also { a ->
        u.entrySet().filter { !it.key.startsWith("_") && it.key != "password" }.forEach { a.add(it.key, it.value.deepCopy()) }
    }
    private fun checkCode(r: Req): String {
        val email = r.str("email")
        if (codes[email.lowercase()] != r.str("code")) throw Fail(400, "The code is not valid")
        return email
    }
    private fun pwd(p: String) = if (Regex("[0-9a-f]{32}").matches(p)) p else md5(p)
    private fun invitationOk(code: String?) = code != null && list("invitationCodes").has(code)
    private fun sendCode(email: String) = (100000 + (Math.random() * 900000).toInt()).toString().also { codes[email.lowercase()] = it }
    private fun wallet() = state.getAsJsonObject("wallet")

    private val routes: Map<String, (Req) -> JsonElement> = mapOf(
        "user/authenticate" handles { r ->
            val email = r.str("email"); val password = r.str("password"); r.str("platform")
            val u = users().firstOrNull { it.s("email").equals(email, true) && it.s("password") == password }
                ?: throw Fail(400, "Wrong email or password")
            val hash = issueHash(u)
            obj("userHash" to hash, "data" to mapOf("userHash" to hash))
        },
        "user/authorise" handles { r -> obj("data" to account(me(r))) },
        "user/isUsernameValid" handles { r ->
            val name = r.str("username")
            val ok = Regex("[A-Za-z0-9_.]{3,30}").matches(name) &&
                users().none { it.s("username").equals(name, true) && it.s("id") != me(r).s("id") }
            obj("userValidationResponse" to ok, "data" to ok)
        },
        "user/checkInvitation" handles { r ->
            if (!invitationOk(r.str("invitationCode"))) throw Fail(400, "The invitation code is not valid")
            msg("Invitation code accepted")
        },
        "user/emailReg" handles { r ->
            val email = r.str("email")
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(400, "The email is not valid")
            if (state.getAsJsonObject("appEnv").get("invitationMode")?.asBoolean == true && !invitationOk(r.opt("invitationCode")))
                throw Fail(400, "The invitation code is not valid")
            if (users().any { it.s("email").equals(email, true) }) throw Fail(400, "This email is already registered")
            // No mail is sent: sendCode only keeps a six-digit code (100000 to 999999) in codes
            // under the lower-cased email, where a test can read it before calling
            // user/emailRegUser.
            sendCode(email); msg("We have sent you an email")
        },
        "user/emailRegUser" handles { r ->
            val email = checkCode(r)
            if (users().any { it.s("email").equals(email, true) }) throw Fail(400, "This email is already registered")
            val u = JsonObject().apply {
                addProperty("id", newId()); addProperty("email", email); addProperty("password", pwd(r.str("password")))
                addProperty("firstName", r.str("firstName")); addProperty("lastName", r.str("lastName"))
                addProperty("username", (r.opt("firstName") + r.opt("lastName")).lowercase() + newId())
                addProperty("avatarUrl", upload(r, "avatar") ?: ""); addProperty("about", ""); addProperty("roleId", "1")
                addProperty("roleLabel", "Fan"); addProperty("color", "#2196F3"); addProperty("platform", "email")
                add("deletionDate", JsonNull.INSTANCE)
            }
            list("users").add(u); codes.remove(email.lowercase())
            val hash = issueHash(u)
            obj("userHash" to hash, "data" to account(u).apply { addProperty("userHash", hash) })
        },
        "user/passwordReset" handles { r ->
            val email = r.str("email")
            if (users().none { it.s("email").equals(email, true) }) throw Fail(404, "No account with this email")
            // Again no mail goes out; the reset code only lands in codes for user/passwordResetSet
            // to check.
            sendCode(email); msg("We have sent you an email").apply { addProperty("id", 0) }
        },
        "user/passwordResetSet" handles { r ->
            val email = checkCode(r)
            val u = users().first { it.s("email").equals(email, true) }
            u.addProperty("password", pwd(r.str("password"))); codes.remove(email.lowercase())
            val hash = issueHash(u)
            obj("userHash" to hash, "message" to "Your password has been changed", "data" to mapOf("userHash" to hash))
        },
        "user/blockUser" handles { r -> val id = r.str("userId"); personById(id, null) ?: throw Fail(404, "User not found")
            me(r).arr("_blocked").apply { if (!has(id)) add(id) }; msg("User blocked") },
        "user/unblockUser" handles { r -> me(r).arr("_blocked").drop(r.str("userId")); msg("User unblocked") },
        "user/modUser" handles { r ->
            val u = me(r)
            if (r.str("userId") != u.s("id")) throw Fail(403, "You can only edit your own profile")
            val name = r.str("username")
            if (users().any { it.s("username").equals(name, true) && it !== u }) throw Fail(400, "This username is taken")
            for (k in listOf("firstName", "lastName", "username", "about")) r.opt(k)?.let { u.addProperty(k, it) }
            upload(r, "avatar")?.let { u.addProperty("avatarUrl", it) }
            obj("data" to account(u), "message" to "Profile saved")
        },
        "user/getUser" handles { r -> obj("data" to (personById(r.str("userId"), me(r)) ?: throw Fail(404, "User not found"))) },
        "user/getMentions" handles { r ->
            val prefix = r.str("username").removePrefix("@").lowercase()
            obj("data" to users().filter { it.s("username")!!.lowercase().startsWith(prefix) && it.s("id") != me(r).s("id") }.map { person(it, me(r)) })
        },
        "user/deleteUser" handles { r ->
            val u = me(r)
            if (r.str("userId") != u.s("id")) throw Fail(403, "You can only delete your own account")
            if (u.s("deletionDate") == null) {
                u.addProperty("deletionDate", (now() + 30 * 86400).toString()); msg("Your account will be deleted in 30 days")
            } else { u.add("deletionDate", JsonNull.INSTANCE); msg("Your account will not be deleted") }
        },
        "gigs/getGigList" handles { r ->
            val country = r.opt("filter[country]").orEmpty()
            val gigs = list("gigs").objs().filter { country.isEmpty() || it.getAsJsonObject("venue")?.s("country").equals(country, true) }
            obj("data" to gigs.sortedBy { it.n("dateTs") }, "countries" to list("gigs").objs().mapNotNull { it.getAsJsonObject("venue")?.s("country") }.distinct().sorted())
        },
        "gigs/getGig" handles { r -> obj("data" to byId(list("gigs"), r.str("ticketId"), "Gig")) },
        "gigs/emailGig" handles { r -> byId(list("gigs"), r.str("gigId"), "Gig"); msg("The gig details were sent to ${me(r).s("email")}") },
        "main/getAppEnv" handles { _ -> obj("data" to state.getAsJsonObject("appEnv")) },
        "main/getEnv" handles { _ ->
            obj("data" to state.getAsJsonObject("env").deepCopy().apply {
                addProperty("notificationsCount", list("notifications").objs().count { it.get("viewed")?.asBoolean != true })
            })
        },
        "main/regDevice" handles { r ->
            val token = r.str("token"); r.str("network")
            val devices = list("devices"); devices.removeAll { it.asJsonObject.s("token") == token }
            val id = newId(); devices.add(json(mapOf("id" to id, "token" to token, "userId" to me(r).s("id"))))
            obj("id" to id, "message" to "Device registered")
        },
        "main/unregDevice" handles { r ->
            val token = r.str("token")
            val d = list("devices").objs().firstOrNull { it.s("token") == token } ?: throw Fail(404, "Device not registered")
            list("devices").remove(d); obj("id" to d.s("id"), "message" to "Device unregistered")
        },
        "main/testNotification" handles { r ->
            if (list("devices").objs().none { it.s("token") == r.str("token") && it.s("userId") == me(r).s("id") })
                throw Fail(400, "This device is not registered for notifications")
            // Nothing is pushed; the route only checks that this user registered the token through
            // main/regDevice.
            msg("A test notification was sent to this device")
        },
        "main/getReleaseNotes" handles { r -> obj("data" to (state.getAsJsonObject("releaseNotes").get(r.str("version")) ?: JsonArray())) },
        "main/getNotifications" handles { r ->
            val all = newestFirst(list("notifications"))
            page(all, r, me(r)).apply { addProperty("unviewed", all.count { it.get("viewed")?.asBoolean != true }) }
        },
        "main/viewNotification" handles { r -> byId(list("notifications"), r.str("notificationId"), "Notification").addProperty("viewed", true); msg("Notification viewed") },
        "main/getPastPaymentPlatforms" handles { _ -> obj("data" to wallet().arr("paymentPlatforms")) },
        "photos/getPhotos" handles { r -> page(newestFirst(list("photos")), r, me(r)) },
        "photos/getPhoto" handles { r -> obj("data" to byId(list("photos"), r.str("photoId"), "Photo")) },
        "photos/setPhotos" handles { r ->
            val url = upload(r, r.files.keys.firstOrNull() ?: "") ?: throw Fail(400, "Missing field: file")
            val p = json(mapOf("id" to newId(), "url" to url, "ts" to now())).asJsonObject; list("photos").add(p); obj("data" to p)
        },
        "photos/deletePhoto" handles { r -> list("photos").remove(byId(list("photos"), r.str("photoId"), "Photo")); msg("Photo deleted") },
        "music/getAlbums" handles { _ -> obj("data" to list("albums")) },
        "music/getAlbum" handles { r -> obj("data" to byId(list("albums"), r.str("albumId"), "Album")) },
        "music/regPlay" handles { r ->
            val id = r.str("trackId")
            val t = list("albums").objs().flatMap { it.arr("tracks").objs() }.firstOrNull { it.s("id") == id } ?: throw Fail(404, "Track not found")
            t.addProperty("plays", t.n("plays") + 1); msg("Play registered")
        },
        "wallet/getBalance" handles { _ -> obj("balance" to wallet().n("balance"), "data" to mapOf("balance" to wallet().n("balance"))) },
        "wallet/setInAppPayment" handles { r ->
            val receipt = r.str("receipt"); val platform = r.opt("platform") ?: "google"
            // No store is asked about the receipt: it is only parsed as JSON for a productId, at
            // the top level or under purchaseData, matched against the wallet products, and
            // refused if the same text was used before.
            val productId = runCatching { JsonParser().parse(receipt).asJsonObject.let { it.s("productId") ?: it.getAsJsonObject("purchaseData")?.s("productId") } }.getOrNull()
            val product = wallet().arr("products").objs().firstOrNull { it.s("productId") == productId } ?: throw Fail(400, "The payment could not be validated")
            if (wallet().arr("receipts").has(receipt)) throw Fail(400, "This payment was already used")
            wallet().arr("receipts").add(receipt)
            wallet().addProperty("balance", wallet().n("balance") + product.n("coins"))
            if (!wallet().arr("paymentPlatforms").has(platform)) wallet().arr("paymentPlatforms").add(platform)
            obj("msg" to "${product.n("coins")} coins have been added to your wallet.", "balance" to wallet().n("balance"))
        },
        "videos/getVideos" handles { r -> page(newestFirst(list("videos")).filter { it.get("public")?.asBoolean != false || isArtist(me(r)) }, r, me(r)) },
        "videos/getVideo" handles { r -> obj("data" to byId(list("videos"), r.str("videoId"), "Video")) },
        "videos/setVideo" handles { r ->
            val v = json(mapOf("id" to newId(), "staticUrl" to r.str("url"), "rate" to r.str("rate"), "public" to true, "ts" to now())).asJsonObject
            list("videos").add(v); obj("data" to v)
        },
        "videos/modVideo" handles { r ->
            val v = byId(list("videos"), r.str("videoId"), "Video")
            v.addProperty("public", r.str("public").let { it == "1" || it == "true" }); v.addProperty("rate", r.str("rate")); obj("data" to v, "message" to "Video updated")
        },
        "videos/deleteVideo" handles { r -> list("videos").remove(byId(list("videos"), r.str("videoId"), "Video")); msg("Video deleted") },
        "live/getInitStream" handles { _ -> obj("data" to state.getAsJsonObject("live").get("stream")) },
        "live/initStream" handles { r ->
            val s = json(mapOf("id" to newId().toLong(), "startTs" to (r.opt("start")?.toLongOrNull() ?: now()), "viewers" to 0)).asJsonObject
            state.getAsJsonObject("live").add("stream", s); obj("data" to s)
        },
        "live/abortStream" handles { r -> endStream(r, false) },
        "live/endStream" handles { r -> endStream(r, true) },
        "live/setViewer" handles { r -> viewers(r, 1) },
        "live/unsetViewer" handles { r -> viewers(r, -1) },
        "live/getVideos" handles { r -> page(newestFirst(list("liveVideos")), r, me(r)) },
        "live/getVideo" handles { r -> obj("data" to byId(list("liveVideos"), r.str("videoId"), "Video")) },
        "live/modVideo" handles { r ->
            val v = byId(list("liveVideos"), r.str("videoId"), "Video")
            for (k in listOf("title", "rate", "public")) r.opt(k)?.let { v.addProperty(k, it) }; obj("data" to v, "message" to "Video updated")
        },
        "live/deleteVideo" handles { r -> list("liveVideos").remove(byId(list("liveVideos"), r.str("videoId"), "Video")); msg("Video deleted") },
        "live/setComment" handles { r ->
            val text = r.opt("msg").orEmpty(); val gift = r.opt("giftIdx")?.takeIf { it.isNotEmpty() }
            if (text.isBlank() && gift == null) throw Fail(400, "Missing field: msg")
            if (state.getAsJsonObject("live").get("stream")?.isJsonObject != true) throw Fail(400, "There is no live stream")
            if (gift != null) {
                val price = list("gifts").objs().firstOrNull { it.s("idx") == gift }?.n("price") ?: throw Fail(400, "Unknown gift")
                if (wallet().n("balance") < price) throw Fail(402, "Not enough coins")
                wallet().addProperty("balance", wallet().n("balance") - price)
            }
            val c = JsonObject().apply {
                addProperty("msg", text); addProperty("ts", System.currentTimeMillis()); add("owner", person(me(r), null))
                if (gift != null) addProperty("giftIdx", gift)
                add("mentions", json(r.all("mentions[]").mapNotNull { personById(it, null) }))
            }
            // Nothing reaches a live database from here; the comment is kept in liveComments and
            // handed to onLiveComment if a test has set one.
            list("liveComments").add(c); onLiveComment?.invoke(c)
            obj("msg" to "Comment sent", "balance" to wallet().n("balance"))
        },
    )

    private fun endStream(r: Req, keep: Boolean): JsonElement {
        val live = state.getAsJsonObject("live")
        val s = live.get("stream")?.takeIf { it.isJsonObject }?.asJsonObject
        if (s == null || s.s("id") != r.str("streamId")) throw Fail(404, "Stream not found")
        live.add("stream", JsonNull.INSTANCE)
        if (keep) list("liveVideos").add(json(mapOf("id" to newId(), "title" to "Live ${s.s("id")}", "ts" to now())))
        return msg("Stream finished")
    }

    private fun viewers(r: Req, delta: Int): JsonElement {
        val s = state.getAsJsonObject("live").get("stream")?.takeIf { it.isJsonObject }?.asJsonObject
        if (s == null || s.s("id") != r.str("streamId")) throw Fail(404, "Stream not found")
        s.addProperty("viewers", maxOf(0, s.n("viewers") + delta))
        return obj("viewers" to s.n("viewers"), "message" to "ok")
    }

    companion object {
        /** The seed beside this file (run from the project root), or the file named by -Dtalnotec.seed. */
        fun defaultSeed(): String = File(System.getProperty("talnotec.seed") ?: "stubs/server/seed.json").readText()

        @JvmStatic fun main(args: Array<String>) {
            val url = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stub server at $url (users: see stubs/server/seed.json)")
            Thread.currentThread().join()
        }
    }
}
