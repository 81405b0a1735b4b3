// Stand-in for the chat-kit library's Message model. The network code only passes a chat
// message through its callbacks so the receiver can pair a reply with it; no member is read.
package com.baidu.aip.chatkit.model;

public class Message {
}
