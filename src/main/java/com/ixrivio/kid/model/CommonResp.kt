/*
 * Empty class with no properties or methods, so instances carry a type but no data.
 */
package com.ixrivio.kid.model

class CommonResp
