package com.jetbrains.rd.platform.codeWithMe.network.turn.attribute

import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnError
import com.jetbrains.rd.platform.codeWithMe.network.turn.attribute.TurnAttributeCollector.getData
import com.jetbrains.rd.platform.codeWithMe.network.turn.attribute.TurnAttributeCollector.getErrorDetails
import com.jetbrains.rd.platform.codeWithMe.network.turn.attribute.TurnAttributeCollector.getLifetime
import com.jetbrains.rd.platform.codeWithMe.network.turn.attribute.TurnAttributeCollector.getMappedAddress
import com.jetbrains.rd.platform.codeWithMe.network.turn.attribute.TurnAttributeCollector.getPeerAddress
import com.jetbrains.rd.platform.codeWithMe.network.turn.attribute.TurnAttributeCollector.getRelayedAddress
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.stack.TransactionID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TurnAttributeCollectorTest {
  private val tid = TransactionID.createNewTransactionID().bytes

  // What the TURN client gets: the server's message sent as bytes and decoded
  private fun received(message: Message): Message {
    // Uses one fixed transaction id so that answers match the request they reply to.
    message.transactionID = tid
    // Encoding then decoding makes the attributes read back as a client parses them, not as the
    // objects were built.
    val bytes = message.encode(null)
    return Message.decode(bytes, 0, bytes.size)
  }

  @Test
  fun `collects the attributes of the TURN server's answers`() {
    val mapped = TransportAddress("192.0.2.7", 40001, Transport.UDP)
    val relayed = TransportAddress("198.51.100.1", 50002, Transport.UDP)
    val request = MessageFactory.createAllocateRequest().apply { transactionID = tid }
    val allocated = received(MessageFactory.createAllocationResponse(request, mapped, relayed, 600))
    assertEquals(relayed, allocated.getRelayedAddress())
    assertEquals(mapped, allocated.getMappedAddress())
    assertEquals(600, allocated.getLifetime())
    // A success response has no error details: the result is null, not an exception.
    assertEquals(null, allocated.getErrorDetails())
    // A missing attribute is a TurnError naming the attribute class and the message type in hex.
    // 0x0103 is the STUN type of an Allocate success response.
    assertEquals("org.ice4j.attribute.DataAttribute missing in message 0x0103",
                 assertThrows<TurnError> { allocated.getData() }.message)

    val data = received(MessageFactory.createDataIndication(mapped, byteArrayOf(1, 2, 3), tid))
    assertEquals(mapped, data.getPeerAddress())
    assertEquals(listOf<Byte>(1, 2, 3), data.getData().toList())

    val refused = received(MessageFactory.createAllocationErrorResponse(437.toChar(), "Allocation Mismatch"))
    // Error code 437 splits into class 4 and number 37 (4 × 100 + 37), as STUN encodes error
    // codes.
    assertEquals(ErrorDetails(437.toChar(), 37, 4, "Allocation Mismatch"), refused.getErrorDetails())
  }
}
