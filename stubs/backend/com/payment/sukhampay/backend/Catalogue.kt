package com.payment.sukhampay.backend

/** A home-screen service; groups carry their sub-services, sub-services may link out. */
internal class Service(
    val id: String, val name: String, val slug: String, val remark: String,
    val redirectUrl: String? = null, val subServices: List<Service>? = null,
)

internal class Product(val id: String, val categoryId: String, val name: String, val price: String)
internal class Operator(val id: String, val name: String, val type: String)
internal class Circle(val id: String, val name: String)

internal class MobilePlan(
    val amount: String, val validity: String, val summary: String, val details: String, val kind: String,
)

internal class DthPlan(val cost: String, val channels: String, val name: String, val validity: String, val kind: String)

/** One input a biller asks for; the field names are the JSON keys the app reads. */
internal class BillerParam(
    val customParamName: String,
    val minLength: Int? = null,
    val maxLength: Int? = null,
    val values: List<String>? = null,
)

internal class Biller(val id: String, val name: String, val type: String, val params: List<BillerParam>)

/** The fixed tables the server answers from. */
internal object Catalogue {
    private fun linked(id: String, name: String, slug: String, remark: String) =
        Service(id, name, slug, remark, "https://pay.example/service/$slug")

    private fun group(id: String, name: String, slug: String, remark: String, vararg subServices: Service) =
        Service(id, name, slug, remark, subServices = subServices.toList())

    val services = listOf(
        group(
            "1", "Recharge", "recharge", "Prepaid recharges",
            linked("101", "Mobile Recharge", "mobile-recharge", "Prepaid mobile"),
            linked("102", "DTH Recharge", "dth-recharge", "Satellite TV"),
        ),
        group(
            "2", "Bill Payment", "bill-payment", "Pay your utility bills",
            linked("201", "Electricity", "electricity", "Electricity bills"),
            linked("202", "Water", "water", "Water bills"),
            linked("203", "Gas", "gas", "Piped gas bills"),
            linked("204", "Broadband", "broadband", "Broadband bills"),
        ),
        group(
            "3", "Banking", "banking", "Wallet and statements",
            linked("301", "Wallet QR", "wallet-qr", "Load wallet by QR"),
            Service("302", "Statement", "statement", "Your transactions"),
        ),
    )

    val sliders = listOf("Cashback on recharges", "Pay bills in seconds")

    val products = listOf(
        Product("1", "0", "Smart Watch", "1499.00"),
        Product("2", "0", "Wireless Earbuds", "999.00"),
        Product("3", "0", "Power Bank", "799.00"),
        Product("4", "1", "Health Insurance", "499.00"),
        Product("5", "1", "Term Life Cover", "1299.00"),
    )

    val operators = listOf(
        Operator("1", "Airtel", "mobile"),
        Operator("2", "Jio", "mobile"),
        Operator("3", "Vi", "mobile"),
        Operator("4", "Tata Play", "dth"),
        Operator("5", "Dish TV", "dth"),
    )

    val circles = listOf("Delhi NCR", "Mumbai", "Karnataka", "Tamil Nadu")
        .mapIndexed { i, name -> Circle("${i + 1}", name) }

    val mobilePlans = listOf(
        MobilePlan("199", "28 days", "1.5GB/day", "Unlimited calls, 1.5GB/day, 100 SMS/day", "Data"),
        MobilePlan("299", "28 days", "2GB/day", "Unlimited calls, 2GB/day, 100 SMS/day", "Data"),
        MobilePlan("10", "NA", "Talktime 7.47", "Talktime of Rs 7.47", "Talktime"),
        MobilePlan("100", "NA", "Talktime 81.75", "Talktime of Rs 81.75", "Talktime"),
        MobilePlan("1", "1 day", "Validity top-up", "Extends validity by one day", "Talktime"),
        MobilePlan("NA", "NA", "Plan details unavailable", "Plan details unavailable", "Data"),
    )

    val dthPlans = listOf(
        DthPlan("299", "Hindi Basic: 180 channels", "Hindi Basic", "1 month", "Monthly"),
        DthPlan("449", "Family Pack: 260 channels", "Family Pack", "1 month", "Monthly"),
        DthPlan("3299", "Family Pack: 260 channels", "Family Pack Annual", "12 months", "Yearly"),
    )

    private val electricityParams = listOf(
        BillerParam("Consumer Number", 6, 12),
        BillerParam("District-Discom", values = listOf("North", "South", "East")),
    )

    val billers = listOf(
        Biller("EL01", "City Power Distribution", "electricity", electricityParams),
        Biller("EL02", "State Electricity Board", "electricity", electricityParams),
        Biller("WA01", "Municipal Water Supply", "water", listOf(BillerParam("Consumer Number", 5, 10))),
        Biller("GA01", "City Gas Network", "gas", listOf(BillerParam("Customer ID", 5, 10))),
    )
}
