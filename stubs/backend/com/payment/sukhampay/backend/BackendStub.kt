package com.payment.sukhampay.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Stand-in for the payment backend, which can't be had here: an in-memory HTTP server on 127.0.0.1
 * that serves the endpoints the app calls, written from the app's callers and models.
 *
 * Users, OTPs, tokens, recharges and bill payments live in memory, and every answer is computed
 * from them and from the request. Answers are JSON: `{"statusCode":"TXN","status":"SUCCESS",
 * "message":..,"data":..}` on success; `{"statusCode":"ERR","status":"FAILED","message":..}` with
 * HTTP 200 for a refusal the app reads from the body, or with HTTP 400/404 for bad input and
 * unknown ids. Every endpoint but login, register and the images needs `Authorization: Bearer
 * <token>` with a token issued here, else HTTP 401.
 */
class BackendStub : AutoCloseable {
    private class User(val id: Int, val name: String, val email: String, val mobile: String, val createdAt: String)

    /** A payment awaiting its gateway payment id; it succeeds once one is recorded. */
    private open class Txn(val txnid: String, val user: User, val amount: Double, val createdAt: String) {
        var paymentId: String? = null
        val status get() = if (paymentId == null) "pending" else "success"
    }

    private class Recharge(
        txnid: String, user: User, amount: Double, createdAt: String,
        val operator: Operator, val number: String, val plan: String?,
    ) : Txn(txnid, user, amount, createdAt) {
        val description get() = if (paymentId == null) "Awaiting payment" else "Recharge successful"
    }

    private class Bill(
        val billId: String, val refId: String, val biller: Biller,
        val mobile: String, val customerName: String, val amount: Double,
    )

    private class BillPayment(
        txnid: String, user: User, amount: Double, createdAt: String, val bill: Bill, val mobile: String,
    ) : Txn(txnid, user, amount, createdAt)

    private class Call(val body: JsonObject, private val query: Map<String, String>, private val caller: User?) {
        /** The authenticated caller; only the public routes run without one. */
        val user: User get() = checkNotNull(caller)

        /** A non-blank parameter from the JSON body or, failing that, the query string. */
        fun arg(key: String): String? = body.str(key) ?: query[key]?.trim()?.takeIf { it.isNotEmpty() }
    }

    private lateinit var server: HttpServer
    private lateinit var executor: ExecutorService

    /** Guards all state below; each request is handled under it. */
    private val lock = Any()
    private val log = mutableListOf<String>()
    private val sentOtps = mutableMapOf<String, String>()    // mobile -> last OTP sent
    private val pendingOtps = mutableMapOf<String, String>() // mobile -> OTP not yet used
    private val refs = mutableMapOf<String, String>()        // ref_no -> verified, unregistered mobile
    private val users = mutableMapOf<String, User>()         // mobile -> user
    private val tokens = mutableMapOf<String, User>()
    private val bills = mutableMapOf<String, Bill>()         // billId -> fetched bill
    private val txns = mutableMapOf<String, Txn>()           // txnid -> recharge or bill payment, oldest first
    private val counters = mutableMapOf<String, Int>()       // id prefix -> last number used
    private val paymentKey = "rzp_test_" + randomHex(14)

    private val routes: Map<String, (Call) -> Reply> = mapOf(
        "POST /api/v1/login" to ::login,
        "POST /api/v1/register" to ::register,
        "POST /home" to ::home,
        "POST /api/v1/home" to ::home,
        "GET /api/android/user/affiliate/list/product" to ::products,
        "POST /api/v1/providersList" to ::providers,
        "GET /api/v1/circle" to { success("Circles", Catalogue.circles) },
        "POST /api/v1/getplan" to ::plans,
        "POST /api/v1/recharge/ini" to ::rechargeInit,
        "POST /api/v1/recharge/update" to ::rechargeUpdate,
        "POST /api/v1/reports" to ::reports,
        "POST /api/v1/billpayment/status" to { c ->
            txnStatus(owned<Txn>(c.arg("txnid") ?: fail("txnid is required"), c.user))
        },
        "GET /api/android/user/status/bbpsStatus" to { c -> txnStatus(owned<BillPayment>(c.arg("txnId"), c.user)) },
        "GET /api/android/user/status/payoutStatus" to { txnStatus(null) },
        "GET /api/android/user/status/matmStatus" to { txnStatus(null) },
        "GET /api/android/user/status/aepsStatus" to { txnStatus(null) },
        "GET /api/v1/billpayment/provider" to ::billers,
        "POST /api/v1/billpayment" to ::fetchBill,
        "POST /api/v1/billpayment/ini" to ::payBillInit,
        "POST /api/v1/billpayment/update" to ::payBillUpdate,
    )
    private val publicRoutes = setOf("POST /api/v1/login", "POST /api/v1/register")

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    val requests: List<String> get() = synchronized(lock) { log.toList() }

    fun otpFor(mobile: String): String? = synchronized(lock) { sentOtps[mobile] }

    fun start(): BackendStub {
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        executor = Executors.newCachedThreadPool()
        server.executor = executor
        server.createContext("/", ::serve)
        server.start()
        return this
    }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun serve(exchange: HttpExchange) = try {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        synchronized(lock) { log += "$method $path" }
        if (method == "GET" && path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", PNG)
        } else {
            val auth = exchange.requestHeaders.getFirst("Authorization")
            val reply = try {
                synchronized(lock) { route("$method $path", auth, text, parseQuery(exchange.requestURI.rawQuery)) }
            } catch (e: Rejected) {
                Reply(e.code, failure(e.message.orEmpty()))
            }
            send(exchange, reply.code, "application/json", reply.body.toString().toByteArray())
        }
    } finally {
        exchange.close()
    }

    private fun route(key: String, auth: String?, text: String, query: Map<String, String>): Reply {
        val handler = routes[key] ?: fail("No endpoint for $key", 404)
        val user = auth?.takeIf { it.startsWith("Bearer ") }?.let { tokens[it.substring(7).trim()] }
        if (user == null && key !in publicRoutes) {
            return Reply(401, obj("status" to "UNAUTHORIZED", "message" to "Unauthenticated"))
        }
        return handler(Call(parseBody(text), query, user))
    }

    private fun login(call: Call): Reply {
        val mobile = call.arg("mobile")?.takeIf { it.isDigits(10..10) } ?: fail("Enter valid mobile")
        val otp = call.arg("otp")
        if (otp == null) {
            val code = Random.nextInt(100_000, 1_000_000).toString()
            sentOtps[mobile] = code
            pendingOtps[mobile] = code
            println("[sms] OTP for $mobile: $code")
            return success("OTP sent successfully")
        }
        if (pendingOtps[mobile] != otp) return refusal("Invalid OTP")
        pendingOtps.remove(mobile)
        val user = users[mobile]
        if (user == null) {
            val ref = randomHex(16)
            refs[ref] = mobile
            return success("OTP verified", obj("ref_no" to ref, "is_register" to false, "mobile" to mobile))
        }
        val profile = obj("id" to user.id, "name" to user.name, "email" to user.email, "mobile" to user.mobile)
        return success("Login successful", session(user, "is_register" to true, "user" to profile))
    }

    private fun register(call: Call): Reply {
        val ref = call.arg("ref_no")
        val mobile = refs[ref] ?: return refusal("Invalid reference number")
        val name = call.arg("name") ?: return refusal("Name is required")
        val email = call.arg("email") ?: return refusal("Email is required")
        refs.remove(ref)
        if (mobile in users) return refusal("Mobile already registered")
        val user = User(users.size + 1, name, email, mobile, stamp())
        users[mobile] = user
        val profile = obj(
            "id" to user.id, "name" to name, "email" to email, "mobile" to mobile.toLong(), "role_id" to 2,
            "created_at" to user.createdAt, "updated_at" to user.createdAt,
        )
        return success("Registration successful", session(user, "user" to profile))
    }

    /** Issues a new token for [user]; the answer also carries [extra]. */
    private fun session(user: User, vararg extra: Pair<String, Any?>): JsonObject {
        val token = randomHex(40)
        tokens[token] = user
        val expiresAt = stamp(LocalDateTime.now().plusDays(30))
        return obj("accessToken" to token, "tokenType" to "Bearer", "expires_at" to expiresAt, *extra)
    }

    private fun home(call: Call): Reply {
        if (call.body.get("meta")?.isJsonObject != true) fail("meta is required")
        val sliders = Catalogue.sliders.mapIndexed { i, name ->
            obj("id" to i + 1, "img_url" to "${baseUrl}img/slider${i + 1}.png", "name" to name, "status" to "1")
        }
        return success("Home data", obj("service" to Catalogue.services.map(::serviceJson), "sliders" to sliders))
    }

    private fun serviceJson(service: Service): JsonObject = obj(
        "id" to service.id, "serviceName" to service.name, "serviceSlug" to service.slug,
        "iconUrl" to "${baseUrl}img/${service.slug}.png", "redirectUrl" to service.redirectUrl,
        "isActive" to "1", "isDefaultIcon" to "0", "serviceRemark" to service.remark,
    ).apply { service.subServices?.let { add("subService", json(it.map(::serviceJson))) } }

    private fun products(call: Call): Reply {
        val category = call.arg("categoryId") ?: fail("categoryId is required")
        return success("Products", Catalogue.products.filter { it.categoryId == category })
    }

    private fun providers(call: Call): Reply {
        val type = call.arg("type")?.takeIf { it == "mobile" || it == "dth" } ?: fail("Invalid type")
        return success("Operators", Catalogue.operators.filter { it.type == type }.map {
            obj("id" to it.id, "name" to it.name, "logo" to "${baseUrl}img/op${it.id}.png", "type" to it.type)
        })
    }

    private fun plans(call: Call): Reply {
        val type = call.arg("type")
        val operator = operatorOf(call.arg("operator"), type) ?: fail("Invalid operator")
        if (type == "dth") return success("Plans", Catalogue.dthPlans.map {
            obj(
                "cost" to it.cost, "channels_list_simple" to it.channels, "plan_name" to it.name,
                "validity" to it.validity, "rechargeType" to it.kind, "operatorId" to operator.id,
            )
        })
        val circle = circleOf(call.arg("circle"))
        return success("Plans", Catalogue.mobilePlans.map {
            obj(
                "amount" to it.amount, "validity" to it.validity, "shortDesc" to it.summary, "longDesc" to it.details,
                "rechargeType" to it.kind, "operatorId" to operator.id, "circleId" to circle.id,
            )
        })
    }

    private fun operatorOf(id: String?, type: String?) = Catalogue.operators.find { it.id == id && it.type == type }

    private fun circleOf(id: String?): Circle {
        if (id == null) fail("circle is required")
        return Catalogue.circles.find { it.id == id } ?: fail("Invalid circle")
    }

    private fun rechargeInit(call: Call): Reply {
        val type = call.arg("type")
        val operator = operatorOf(call.arg("provider_id"), type) ?: fail("Invalid provider")
        val number = call.arg("number").orEmpty()
        if (type == "mobile") {
            if (!number.isDigits(10..10)) fail("Enter a valid 10-digit mobile number")
            circleOf(call.arg("circle"))
        } else if (!number.isDigits(6..12)) {
            fail("Enter a valid subscriber ID")
        }
        val amount = amountOf(call)
        val recharge = Recharge(nextId("RC"), call.user, amount, stamp(), operator, number, call.arg("plan"))
        txns[recharge.txnid] = recharge
        return success("Order created", rechargeJson(recharge))
    }

    private fun rechargeUpdate(call: Call): Reply {
        val recharge = owned<Recharge>(call.arg("razorpay_order_id"), call.user)
        val paymentId = call.arg("razorpay_payment_id")
        if (recharge == null || paymentId == null) return refusal("Payment verification failed")
        if (recharge.paymentId == null) recharge.paymentId = paymentId
        return success("Recharge successful", rechargeJson(recharge))
    }

    private fun rechargeJson(r: Recharge) = obj(
        "clint_ref_id" to r.txnid, "key" to paymentKey, "txnid" to r.txnid, "amount" to r.amount.toInt(),
        "status" to r.status, "mobile" to r.number, "providername" to r.operator.name,
        "username" to "${r.user.name} (${r.user.mobile})", "option2" to r.plan, "option4" to "Razorpay",
        "created_at" to r.createdAt, "description" to r.description,
    )

    private fun reports(call: Call): Reply {
        val type = call.arg("type") ?: fail("type is required")
        val mine = txns.values.filter { it.user == call.user }.reversed()
        val rows = when (type) {
            "rechargeStatement" -> mine.filterIsInstance<Recharge>().map {
                obj(
                    "number" to it.number, "txnid" to it.txnid, "refno" to it.paymentId.orEmpty(),
                    "product" to it.operator.type, "status" to it.status, "created_at" to it.createdAt,
                    "amount" to money(it.amount), "description" to it.description,
                    "providerId" to it.operator.id, "providername" to it.operator.name,
                )
            }
            "billPayStatement" -> mine.filterIsInstance<BillPayment>().map {
                obj(
                    "txnid" to it.txnid, "number" to it.mobile, "amount" to money(it.amount), "status" to it.status,
                    "created_at" to it.createdAt, "providername" to it.bill.biller.name,
                )
            }
            else -> emptyList()
        }
        return success("Report", obj("txnData" to rows))
    }

    private fun txnStatus(txn: Txn?): Reply {
        if (txn == null) fail("Transaction not found", 404)
        val text = if (txn.paymentId == null) "Payment awaited" else "Transaction successful"
        val message = obj(
            "statuscode" to "TXN", "txnStatus" to txn.status, "description" to text, "message" to text,
            "txnid" to txn.txnid,
        )
        return Reply(200, obj("statusCode" to "TXN", "status" to "SUCCESS", "message" to message))
    }

    private fun billers(call: Call): Reply {
        val type = call.arg("type") ?: fail("type is required")
        return success("Billers", Catalogue.billers.filter { it.type == type }.map {
            obj(
                "bbpsId" to it.id, "billerName" to it.name, "type" to it.type, "logo" to LOGO,
                "customParamResp" to GSON.toJson(it.params),
            )
        })
    }

    private fun fetchBill(call: Call): Reply {
        val biller = Catalogue.billers.find { it.id == call.arg("providerId") } ?: fail("Invalid biller")
        val mobile = call.arg("mobileNo")?.takeIf { it.isDigits(10..10) } ?: fail("Enter valid mobile")
        val tags = call.body.get("customerParamsRequest")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("tags")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
        val values = biller.params.map { param ->
            val value = tags.find { it.str("name") == param.customParamName }?.str("value")
                ?: fail("Please enter ${param.customParamName}")
            val min = param.minLength ?: 0
            val max = param.maxLength ?: Int.MAX_VALUE
            if (value.length !in min..max) fail("${param.customParamName} must be $min to $max characters")
            value
        }
        val first = values.first()
        val digits = first.filter { it in '0'..'9' }
        val amount = digits.takeLast(3).toDoubleOrNull() ?: 0.0
        val bill = Bill(nextId("BL"), randomHex(16).uppercase(), biller, mobile, "Consumer $first", amount)
        bills[bill.billId] = bill
        return success("Bill fetched", obj(
            "customerParams" to tags.map { obj("name" to it.str("name"), "value" to it.str("value")) },
            "billDate" to stamp(), "billNumber" to "BN$digits", "customerName" to bill.customerName,
            "billPeriod" to "Monthly", "dueDate" to stamp(LocalDateTime.now().plusDays(15)),
            "amount" to money(bill.amount), "billId" to bill.billId, "refId" to bill.refId, "billerId" to biller.id,
        ))
    }

    private fun payBillInit(call: Call): Reply {
        val bill = bills[call.arg("billId")] ?: fail("Invalid bill")
        if (call.arg("providerId") != bill.biller.id) fail("Invalid biller")
        val amount = amountOf(call)
        val payment = BillPayment(nextId("BP"), call.user, amount, stamp(), bill, call.arg("mobileNo") ?: bill.mobile)
        txns[payment.txnid] = payment
        return success("Bill payment initiated", obj(
            "amount" to money(payment.amount), "clint_ref_id" to payment.txnid, "mobile" to payment.mobile,
            "name" to payment.user.name, "email" to payment.user.email, "key" to paymentKey, "token" to randomHex(32),
        ))
    }

    private fun payBillUpdate(call: Call): Reply {
        val payment = owned<BillPayment>(call.arg("txnid"), call.user)
        val paymentId = call.arg("razorpayPaymentId")
        if (payment == null || paymentId == null) return refusal("Payment update failed")
        if (payment.paymentId == null) payment.paymentId = paymentId
        return success("Bill paid", obj(
            "txnid" to payment.txnid, "amount" to payment.amount, "status" to payment.status,
            "mobile" to payment.mobile, "providername" to payment.bill.biller.name, "created_at" to payment.createdAt,
            "pgtxnid" to payment.txnid, "pgpayid" to payment.paymentId, "customer" to payment.bill.customerName,
            "username" to payment.user.name,
        ))
    }

    /** The transaction [id] if it is a [T] belonging to [user]. */
    private inline fun <reified T : Txn> owned(id: String?, user: User): T? =
        (txns[id] as? T)?.takeIf { it.user == user }

    private fun amountOf(call: Call): Double =
        call.arg("amount")?.toDoubleOrNull()?.takeIf { it > 0 && it.isFinite() } ?: fail("Enter a valid amount")

    private fun nextId(prefix: String) = prefix + counters.merge(prefix, 100_001) { last, _ -> last + 1 }
}

private val GSON = Gson()
private val PNG: ByteArray = png(64, 32, 0x2E7D32)
private val LOGO: String = Base64.getEncoder().encodeToString(png(8, 8, 0x1565C0))

private fun png(width: Int, height: Int, rgb: Int): ByteArray {
    System.setProperty("java.awt.headless", "true")
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

private class Reply(val code: Int, val body: JsonObject)

/** Thrown to answer [code] with a FAILED body carrying [message]. */
private class Rejected(val code: Int, message: String) : Exception(message)

private fun fail(message: String, code: Int = 400): Nothing = throw Rejected(code, message)

private fun failure(message: String) = obj("statusCode" to "ERR", "status" to "FAILED", "message" to message)

private fun refusal(message: String) = Reply(200, failure(message))

private fun success(message: String, data: Any? = null) =
    Reply(200, obj("statusCode" to "TXN", "status" to "SUCCESS", "message" to message).apply {
        if (data != null) add("data", json(data))
    })

private fun obj(vararg fields: Pair<String, Any?>) =
    JsonObject().apply { for ((key, value) in fields) add(key, json(value)) }

/** [value] as JSON: JSON trees and lists as they are, anything else field by field. */
private fun json(value: Any?): JsonElement = when (value) {
    is JsonElement -> value
    is Iterable<*> -> JsonArray().apply { value.forEach { add(json(it)) } }
    else -> GSON.toJsonTree(value)
}

/** A non-blank string value, trimmed. */
private fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }

private fun parseBody(text: String): JsonObject {
    if (text.isBlank()) return JsonObject()
    val element = runCatching { JsonParser.parseString(text) }.getOrNull()
    return element?.takeIf { it.isJsonObject }?.asJsonObject ?: fail("Request body must be a JSON object")
}

private fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
        val parts = pair.split('=', limit = 2).map { URLDecoder.decode(it, Charsets.UTF_8) }
        parts[0] to parts.getOrElse(1) { "" }
    }

private fun send(exchange: HttpExchange, code: Int, contentType: String, bytes: ByteArray) {
    exchange.responseHeaders.set("Content-Type", contentType)
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}

private fun stamp(time: LocalDateTime = LocalDateTime.now()): String =
    time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

private fun money(amount: Double) = String.format(Locale.ROOT, "%.2f", amount)

private fun randomHex(length: Int) = (1..length).map { "0123456789abcdef"[Random.nextInt(16)] }.joinToString("")

private fun String.isDigits(lengths: IntRange) = length in lengths && all { it in '0'..'9' }
