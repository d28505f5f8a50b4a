package payment.app.moneytransfer.model.request.xdmt

/**
 * @Description: This is data class for holding request data to transfer money for XDMT services
 */
data class XdmtTransferMoneyRequest(

    val user_id: String,
    val type: String = "transfer",
    val benemobile: String,
    val mobile: String,
    val name: String,
    val beneifsc: String,
    val benebank: String,
    val beneBankName: String,
    val benename: String,
    val beneaccount: String,
    var amount: String = "",
    var tpin: String = "",
    var pin: String = ""



    )
