package com.jetbrains.rd.platform.codeWithMe.network.turn.attribute

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnError
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnMessageUtil
import java.nio.ByteBuffer
import org.ice4j.TransportAddress
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.DataAttribute
import org.ice4j.attribute.ErrorCodeAttribute
import org.ice4j.attribute.LifetimeAttribute
import org.ice4j.attribute.NonceAttribute
import org.ice4j.attribute.RealmAttribute
import org.ice4j.attribute.XorMappedAddressAttribute
import org.ice4j.attribute.XorPeerAddressAttribute
import org.ice4j.attribute.XorRelayedAddressAttribute
import org.ice4j.message.Message

object TurnAttributeCollector {
  private inline fun <reified T : Attribute> Message.getAttributeOrThrow(attribute: Char): T {
    return getAttribute(attribute) as? T
           ?: throw TurnError("${T::class.java.name} missing in message ${TurnMessageUtil.toHex(messageType)}")
  }

  private inline fun <reified T : Attribute> Message.getAttributeOrNull(attribute: Char): T? {
    val res = getAttribute(attribute) as? T
    if (res == null) logger.warn("${T::class.java.name} missing in message ${TurnMessageUtil.toHex(messageType)}")
    return res
  }

  fun Message.getRelayedAddress(): TransportAddress {
    val attribute = getAttributeOrThrow<XorRelayedAddressAttribute>(Attribute.XOR_RELAYED_ADDRESS)
    return attribute.applyXor(getXorMask())
  }

  fun Message.getMappedAddress(): TransportAddress {
    val attribute = getAttributeOrThrow<XorMappedAddressAttribute>(Attribute.XOR_MAPPED_ADDRESS)
    return attribute.applyXor(getXorMask())
  }

  fun Message.getPeerAddress(): TransportAddress {
    val attribute = getAttributeOrThrow<XorPeerAddressAttribute>(Attribute.XOR_PEER_ADDRESS)
    return attribute.applyXor(getXorMask())
  }

  fun Message.getData(): ByteArray {
    val attribute: DataAttribute = getAttributeOrThrow(Attribute.DATA)
    return attribute.data
  }

  fun Message.getRealm(): ByteArray {
    val attribute: RealmAttribute = getAttributeOrThrow(Attribute.REALM)
    return attribute.realm
  }

  fun Message.getNonce(): ByteArray {
    val attribute: NonceAttribute = getAttributeOrThrow(Attribute.NONCE)
    return attribute.nonce
  }

  fun Message.getLifetime(): Int {
    val attribute = getAttributeOrThrow<LifetimeAttribute>(Attribute.LIFETIME)
    return attribute.lifetime
  }

  fun Message.getErrorDetails(): ErrorDetails? {
    val attribute = getAttributeOrNull<ErrorCodeAttribute>(Attribute.ERROR_CODE) ?: return null
    return ErrorDetails(attribute.errorCode, attribute.errorNumber, attribute.errorClass, attribute.reasonPhrase)
  }

  // XOR mask: magic cookie followed by the transaction ID
  private fun Message.getXorMask(): ByteArray {
    val res = ByteBuffer.allocate(16)
    res.put(Message.MAGIC_COOKIE)
    res.put(transactionID)
    return res.array()
  }

  private val logger = Logger.getInstance(TurnAttributeCollector::class.java)
}
