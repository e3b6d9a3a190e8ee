/*
 * Delegates every UserApi call to a Retrofit proxy created by gsonService.
 */
package com.ixrivio.kid.service

import com.ixrivio.kid.core.gsonService

object UserService : UserApi by gsonService.create(UserApi::class.java)
