// Stand-in for the app's billing (not part of the app): plans come from the catalog, create-order
// records an unpaid order with a payment URL on this stand-in, and no subscription is ever active
// unless a test marks an order paid by an in-process call (StandInServer.markOrderPaid). The
// payment page the URL leads to takes no payment: the order stays unpaid.
package standin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class Order(
    val id: Long,
    val userId: Long,
    val planId: Long,
    val amount: String,
    val token: String,
    val createdAt: Long,
) {
    var paidAt: Long? = null
}

internal class BillingStandIn(private val catalog: Catalog, private val clock: () -> Long) {
    private val orders = LinkedHashMap<Long, Order>()
    private var nextOrderId = 1001L

    private class Subscription(val planId: Long, val planName: String?, val startAt: Long, val expireAt: Long)
    private val subscriptions = HashMap<Long, Subscription>()

    fun orderIds(): List<Long> = orders.keys.toList()

    fun order(id: Long): Order? = orders[id]

    /** A new unpaid order for [planId], or null when there is no such plan. */
    fun createOrder(user: User, planId: Long): Order? {
        val plan = catalog.plan(planId) ?: return null
        val amount = plan.string("discount_price")?.takeIf { it.isNotBlank() } ?: plan.string("price").orEmpty()
        val order = Order(nextOrderId++, user.id, planId, amount, java.util.UUID.randomUUID().toString().replace("-", ""), clock())
        orders[order.id] = order
        println("[stand-in billing] order ${order.id}: user ${user.id}, plan $planId, amount $amount — unpaid")
        return order
    }

    /** Only an in-process caller (a test) gets here; no URL leads to it. */
    fun markPaid(orderId: Long): Boolean {
        val order = orders[orderId] ?: return false
        if (order.paidAt != null) return false
        val now = clock()
        order.paidAt = now
        val plan = catalog.plan(order.planId)
        val days = plan?.string("time")?.toLongOrNull() ?: 0L
        val current = subscriptions[order.userId]?.takeIf { it.expireAt > now }
        subscriptions[order.userId] = Subscription(
            planId = order.planId,
            planName = plan?.string("name"),
            startAt = current?.startAt ?: now,
            expireAt = (current?.expireAt ?: now) + TimeUnit.DAYS.toMillis(days),
        )
        println("[stand-in billing] order $orderId marked paid by a test: user ${order.userId} subscribed for $days days")
        return true
    }

    private fun daysLeft(s: Subscription?): Int {
        val left = (s?.expireAt ?: 0L) - clock()
        return if (left <= 0) 0 else ((left + DAY_MS - 1) / DAY_MS).toInt()
    }

    /** The `subscription` endpoint's data (SubscriptionDto). */
    fun subscription(user: User): Map<String, Any?> {
        val s = subscriptions[user.id]
        val daysLeft = daysLeft(s)
        return linkedMapOf(
            "active" to (daysLeft > 0),
            "plan_id" to s?.planId,
            "plan_name" to s?.planName,
            "expire_date" to s?.let { format(it.expireAt) },
            "days_left" to daysLeft,
        )
    }

    /** The subscription info inside the profile (SubscriptionInfoDto). */
    fun subscriptionInfo(user: User): Map<String, Any?> {
        val s = subscriptions[user.id]
        val daysLeft = daysLeft(s)
        return linkedMapOf(
            "active" to (daysLeft > 0),
            "is_expired" to (daysLeft <= 0),
            "days_left" to daysLeft,
            "plan_id" to s?.planId,
            "plan_name" to s?.planName,
            "start_date" to s?.let { format(it.startAt) },
            "expire_date" to s?.let { format(it.expireAt) },
        )
    }

    /** The page a payment URL leads to: it shows the order and takes no payment. */
    fun paymentPage(call: Call) {
        val id = call.subPath("/pay/").toLongOrNull()
        val order = id?.let { orders[it] }
        if (order == null || call.query["token"] != order.token) throw HttpError(404, fail("order_not_found"))
        println("[stand-in billing] payment page opened for order ${order.id} — it stays unpaid")
        val state = if (order.paidAt != null) "پرداخت‌شده" else "پرداخت‌نشده"
        val html = """<!doctype html><html lang="fa" dir="rtl"><meta charset="utf-8"><title>درگاه آزمایشی</title>
            |<body><h1>درگاه پرداخت آزمایشی</h1><p>سفارش ${order.id} — مبلغ ${order.amount} تومان — $state.</p>
            |<p>این درگاه جایگزین است و پرداختی نمی‌پذیرد.</p></body></html>""".trimMargin()
        call.send(200, "text/html; charset=utf-8", html.toByteArray())
    }

    companion object {
        private val DAY_MS = TimeUnit.DAYS.toMillis(1)
        fun format(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
    }
}
