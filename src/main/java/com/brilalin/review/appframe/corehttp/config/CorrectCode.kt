package com.brilalin.review.appframe.corehttp.config

/**
 * 请求成功码
 */
val CorrectCode = 200
