// Stand-in for the EaseMob chat SDK's MessageBody.
package com.easemob.chat;

public abstract class MessageBody {
}
