package com.payment.sukhampay.base
