/*
 * A common parent for the app's fragments; it adds nothing to Fragment.
 */
package com.payment.sukhampay.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
