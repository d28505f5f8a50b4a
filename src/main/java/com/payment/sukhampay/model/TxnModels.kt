/*
 * Seventeen empty classes; none declares a field or member, so an instance carries no data.
 */
package com.payment.sukhampay.model

/*
 * Response models whose fields no screen reads yet.
 */
class AEPSTxnModel
class AEPSWalletTxnModel
class AFDepartment
class AFFCustomer
class AFProductDetails
class AepsInitiate
class BenListModel
class BillStatusResponse
class ExtraService
class FundBankModel
class FundRequestReportModel
class GiblModel
class RentPaymentTxnModel
class ReportBBPSModel
class ReportMainWalletTxnModel
class ReportMatmTxnModel
class ReportPayoutTxnModel
