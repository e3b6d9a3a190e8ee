package com.ixrivio.kid.utilities

// Events posted on RxBus2.

object EventLogin

object EventLogOut

/** Built with new from Java, so a class. */
class EventMusicStatusChange

object EventPaySuccess

object EventPayFailed

object EventPayRefreshOrderStatus

/** show == 1 shows the receive view. */
class EventShowReceiveView(val show: Int)

class EventWeChatShare(val isSuccess: Boolean)
