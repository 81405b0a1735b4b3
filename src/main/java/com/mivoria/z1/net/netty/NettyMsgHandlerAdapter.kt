/*
 * Handles one Netty client channel that exchanges JSON text with a server. When the channel
 * becomes active, the handler stores its context and sends a "session" message carrying the
 * sessionId that was read from preferences when the handler was built. Idle events drive a
 * liveness loop: a read timeout closes the channel and calls NettyClient.getInstance(), and a
 * write timeout sends a heartbeat. Incoming strings that parse as JSON go to handlerMsg, which
 * turns them into NettyEntity objects and posts EventBus events chosen by cmdType or type.
 */
package com.mivoria.z1.net.netty

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.mivoria.z1.database.entity.AirControlEvent
import com.mivoria.z1.database.entity.BlindEvent
import com.mivoria.z1.database.entity.ChangeVolumeEvent
import com.mivoria.z1.database.entity.LearnEvent
import com.mivoria.z1.database.entity.LearnFailEvent
import com.mivoria.z1.database.entity.LockEvent
import com.mivoria.z1.database.entity.NettyEntity
import com.mivoria.z1.database.entity.NewNettyEntity
import com.mivoria.z1.database.entity.OnlineEvent
import com.mivoria.z1.database.entity.PlugEvent
import com.mivoria.z1.database.entity.SecondEvent
import com.mivoria.z1.database.entity.ThirdEvent
import com.mivoria.z1.database.entity.VoiceEvent
import com.mivoria.z1.database.entity.VolumeEvent
import com.mivoria.z1.database.entity.entity4.AppControlEvent
import com.mivoria.z1.database.entity.entity4.YblLightEvent
import com.mivoria.z1.database.entity.entity4.YblPanelControlEvent
import com.mivoria.z1.database.entity.entity4.YblPanelEvent
import com.mivoria.z1.database.entity.entitya2.KeyMatchEvent
import com.mivoria.z1.database.entity.entitya2.LoadEvent
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEvent
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.SharedpreferencesUtil

import de.greenrobot.event.EventBus

import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.timeout.IdleState
import io.netty.handler.timeout.IdleStateEvent

class NettyMsgHandlerAdapter : ChannelInboundHandlerAdapter() {
    /**
     * Set only in channelActive. handlerMsg dereferences it with !!, so a "getSession" message
     * that arrives before activation would throw.
     */
    var ctx: ChannelHandlerContext? = null
        private set
    /**
     * Read once when the handler is built, so a sessionId stored later is not seen by this
     * instance.
     */
    private val session = SharedpreferencesUtil.get("sessionId", null) as String?

    override fun channelActive(ctx: ChannelHandlerContext) {
        super.channelActive(ctx)
        this.ctx = ctx
        val entity = NewNettyEntity()
        entity.type = "session"
        val bean = NewNettyEntity.ContextBean()
        bean.session = session
        entity.context = bean

        // Kotlin's toByteArray encodes the JSON as UTF-8. The buffer is sized to exactly that many
        // bytes before the write and flush.
        val str = JSONObject.toJSONString(entity)
        val bytes = str.toByteArray()
        val buf = ctx.alloc().buffer(bytes.size)
        buf.writeBytes(bytes)
        ctx.writeAndFlush(buf)
    }

    override fun channelInactive(ctx: ChannelHandlerContext) {
        super.channelInactive(ctx)
        // netty 关闭
        val channel = ctx.channel()
        channel?.closeFuture()
        ctx.close()
    }

    override fun userEventTriggered(ctx: ChannelHandlerContext?, evt: Any?) {
        super.userEventTriggered(ctx, evt)

        // Events that are not idle events are passed to super and nothing else is done with them.
        if (evt !is IdleStateEvent) return
        when (evt.state()) {
            IdleState.READER_IDLE -> {
                LogUtils.i("nettyUtil", "NettyHandlerUtil userEventTriggered()我重连了")
                // This closes the stale channel before NettyClient.getInstance() is called, in the
                // same order as exceptionCaught.
                ctx!!.close()
                NettyClient.getInstance()
            }
            IdleState.WRITER_IDLE -> try {
                //发送心跳
                val entity = NewNettyEntity()
                // Only type is set. fastjson leaves null fields out by default, so the heartbeat
                // body carries just the type.
                entity.type = "heartbeat"
                val str = JSONObject.toJSONString(entity)
                val bytes = str.toByteArray()
                val buf = ctx!!.alloc().buffer(bytes.size)
                buf.writeBytes(bytes)
                ctx.writeAndFlush(buf)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            IdleState.ALL_IDLE -> {
            }
        }
    }

    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        super.channelRead(ctx, msg)
        // Messages that are not Strings are ignored here, so the text must already be decoded
        // before it reaches this handler.
        if (msg !is String) return
        LogUtils.d("nettyUtil", "channelRead: 处理netty消息 - $msg")
        //判断字符串是否为JSON格式
        if (!isJSONValid(msg)) return
        handlerMsg(msg)
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext?, cause: Throwable?) {
        super.exceptionCaught(ctx, cause)
        LogUtils.i("nettyUtil", "Netty异常退出catch到$cause")
        // The same close-then-getInstance sequence as the read-timeout branch, used here for any
        // exception on the channel.
        ctx?.close()
        NettyClient.getInstance()
        cause?.printStackTrace()
    }

    /**
     * The checks are separate ifs, not else-ifs, so one message can post several events. For
     * example, cmdType "converter485Search" posts both a YblLightEvent and a YblPanelEvent.
     */
    private fun handlerMsg(msg: String) {
        val entity = JSON.parseObject(msg, NettyEntity::class.java)
        // The server asks for the session again, and the reply is built the same way as the
        // message sent in channelActive.
        if (entity.type == "getSession") {
            val newEntity = NewNettyEntity()
            newEntity.type = "session"
            val bean = NewNettyEntity.ContextBean()
            bean.session = session
            newEntity.context = bean

            val str = JSONObject.toJSONString(newEntity)
            val bytes = str.toByteArray()
            val buf = ctx!!.alloc().buffer(bytes.size)
            buf.writeBytes(bytes)
            ctx!!.writeAndFlush(buf)
        }
        //智能面板控制
        if (entity.cmdType == "scenePanelKey") {
            // The raw JSON string is posted, so subscribers parse the fields they need themselves.
            val evevt = YblPanelControlEvent(msg)
            EventBus.getDefault().post(evevt)
        }
        //智能镇流器，衣架/晾衣/智能灯带，485环境传感器
        if (entity.cmdType == "yblLightSearch"
            || entity.cmdType == "clothesHangerSearch"
            || entity.cmdType == "converter485Search"
        ) {
            val evevt = YblLightEvent(msg)
            EventBus.getDefault().post(evevt)
        }
        //1智能镇流器和衣架/晾衣/智能灯带，485环境传感器
        if (entity.cmdType == "yblSearchEnd") {
            // The search-end signal reuses YblLightEvent but carries fixed text instead of JSON,
            // and subscribers must tell the two apart by content.
            val evevt = YblLightEvent("搜索完成")
            EventBus.getDefault().post(evevt)
        }
        //智能面板，485开关
        if (entity.cmdType == "yblSceneSearch"
            || entity.cmdType == "converter485Search"
            || entity.type == "study_return"
        ) {
            val evevt = YblPanelEvent(msg)
            EventBus.getDefault().post(evevt)
        }
        //传授权设备
        if (entity.cmdType == "authAgree") {
            // Only the authInfrared part is forwarded, wrapped in a new NettyEntity that is itself
            // the event.
            val evevt = NettyEntity(entity.authInfrared)
            EventBus.getDefault().post(evevt)
        }
        //学习成功
        if (entity.cmdType == "studySuccess") {
            val cmds = entity.cmds

            // The first element of cmds is cast to String, and a non-String element throws
            // ClassCastException. A null or empty cmds posts fixed text instead.
            if (cmds != null && cmds.size > 0) {
                val evevt = SecondEvent(cmds[0] as String)
                EventBus.getDefault().post(evevt)
            } else {
                val evevt = SecondEvent("学习成功")
                EventBus.getDefault().post(evevt)
            }
        }
        //学习失败
        if (entity.cmdType == "studyFailed") {
            val evevt = LearnFailEvent("学习失败")
            EventBus.getDefault().post(evevt)
        }
        //空调
        if (entity.cmdType == "airStatus") {
            val evevt = AirControlEvent(msg)
            EventBus.getDefault().post(evevt)
        }
        //多数使用自定义红外遥控
        if (entity.cmdType == "appControll" || entity.cmdType == "voiceControll" || entity.cmdType == "chatMessage" || entity.type == "status_changed") {
            val evevt = AppControlEvent(msg)
            EventBus.getDefault().post(evevt)
        }
        //监听设备在线状况
        if (entity.type == "online") {
            // Reads isOnline from entity.context, so an "online" message must include a context
            // object.
            val evevt = OnlineEvent(entity.context.isOnline)
            EventBus.getDefault().post(evevt)
        }
        //灯语音成功
        if (entity.cmdType == "voiceLight") {
            // From here on, most events carry fixed text instead of the payload, so subscribers
            // learn only that the command arrived.
            val evevt = VoiceEvent("灯语音成功")
            EventBus.getDefault().post(evevt)
        }
        //窗帘语音成功
        if (entity.cmdType == "voiceBlind") {
            val evevt = BlindEvent("窗帘语音成功")
            EventBus.getDefault().post(evevt)
        }
        //插座语音成功
        if (entity.cmdType == "voicePlug") {
            val evevt = PlugEvent("插座语音成功")
            EventBus.getDefault().post(evevt)
        }
        //童锁打开成功
        if (entity.cmdType == "deviceChildContolOpen") {
            val evevt = LockEvent("打开成功")
            EventBus.getDefault().post(evevt)
        }
        //童锁关闭成功
        if (entity.cmdType == "deviceChildContolClose") {
            val evevt = LockEvent("关闭成功")
            EventBus.getDefault().post(evevt)
        }
        //大音量打开成功
        if (entity.cmdType == "deviceVoiceOpen") {
            val evevt = VolumeEvent("打开成功")
            EventBus.getDefault().post(evevt)
        }
        //大音量关闭成功
        if (entity.cmdType == "deviceVoiceClose") {
            val evevt = VolumeEvent("关闭成功")
            EventBus.getDefault().post(evevt)
        }
        //音量改变成功
        if (entity.cmdType == "deviceVoiceChange") {
            val evevt = ChangeVolumeEvent("音量改变成功")
            EventBus.getDefault().post(evevt)
        }
        //学习中
        if (entity.cmdType == "studyReady") {
            val evevt = LearnEvent("正在学习")
            EventBus.getDefault().post(evevt)
        }

        //检测中
        if (entity.cmdType == "A2Loading") {
            // Unlike its neighbours, this event carries the full raw message.
            val evevt = LoadEvent(msg)
            EventBus.getDefault().post(evevt)
        }
        //报警
        if (entity.cmdType == "safetyWran") {
            val evevt = ThirdEvent("报警")
            EventBus.getDefault().post(evevt)
        }
        //安防语音
        if (entity.cmdType == "safetyVoiceSuccess") {
            val evevt = SafeVoiceEvent("安防语音")
            EventBus.getDefault().post(evevt)
        }
        //智能遥控3通道轮询接收钥匙绑定成功
        if (entity.cmdType == "keyMatchSuccess") {
            // This event receives the already parsed entity, not the raw string.
            val evevt = KeyMatchEvent(entity)
            EventBus.getDefault().post(evevt)
        }
    }

    /**
     * Only JSONException is caught, so any other exception from parsing reaches the caller. Trying
     * parseArray after parseObject fails means a top-level array also counts as valid.
     */
    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject.parseObject(test)
        } catch (ex: JSONException) {
            // in case JSONArray is valid as well...
            try {
                JSONObject.parseArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }
}
