/*
 * Sends one Thrift call per request to a Hive Metastore over a fresh socket, using the binary
 * protocol. `call` writes a CALL message whose argument struct is filled by a caller lambda, then
 * walks the reply struct and passes the success field to a second lambda. `connectInner` uses
 * `call` only as a probe that the server answers, and `getSchema` uses it to decode a table into
 * `HiveSchemaInfo` rows. `readFields` drives every struct decode and `readColumns` decodes the
 * lists inside it. Apart from the uri, no state is kept between calls.
 */
package com.jetbrains.bigdatatools.hivemetastore.client

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.connection.MonitoringClient
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.HiveSchemaInfo
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.TableId
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.protocol.TField
import org.apache.thrift.protocol.TMessage
import org.apache.thrift.protocol.TMessageType
import org.apache.thrift.protocol.TProtocol
import org.apache.thrift.protocol.TProtocolUtil
import org.apache.thrift.protocol.TStruct
import org.apache.thrift.protocol.TType
import org.apache.thrift.transport.TSocket
import java.io.IOException
import java.net.URI

/**
 * Calls a Hive Metastore (thrift://host:port) over its Thrift service with the binary protocol.
 */
class HiveMetastoreClient(project: Project?, private val uri: String) : MonitoringClient(project) {
  override val realUri: String
    get() = uri

  override fun connectInner(calledByUser: Boolean) {
    // The database list is skipped rather than decoded: reaching the success field is enough to
    // show the server answered, and the `Unit` result counts as non-null in `call`.
    call("get_all_databases", {}) { p -> TProtocolUtil.skip(p, TType.LIST) }
  }

  /**
   * The columns of the table, then its partition keys.
   */
  fun getSchema(tableId: TableId): List<HiveSchemaInfo> = call("get_table", { p ->
    p.writeString(1, tableId.database)
    // The argument ids are 1 for the database and 2 for the table, as `get_table` expects.
    p.writeString(2, tableId.table)
  }) { p ->
    val schema = mutableListOf<HiveSchemaInfo>()
    p.readFields { field ->
      when (field.id.toInt()) {
        // Field 7 is read as a nested struct whose field 1 holds the column list; its other fields
        // are skipped.
        7 -> p.readFields { sdField -> if (sdField.id.toInt() == 1) schema += p.readColumns(false) else TProtocolUtil.skip(p, sdField.type) }
        // The rows end up in the order the reply sends fields 7 and 8, which is what puts the
        // columns before the partition keys.
        8 -> schema += p.readColumns(true)
        else -> TProtocolUtil.skip(p, field.type)
      }
    }
    schema
  }

  private fun <T> call(method: String, writeArgs: (TProtocol) -> Unit, readResult: (TProtocol) -> T): T {
    val address = URI(uri)
    TSocket(address.host, if (address.port > 0) address.port else 9083, TIMEOUT_MILLIS).use { socket ->
      socket.open()
      val p = TBinaryProtocol(socket)
      // Each socket carries a single call, so the fixed sequence id 1 never has to be matched
      // against other replies.
      p.writeMessageBegin(TMessage(method, TMessageType.CALL, 1))
      p.writeStructBegin(TStruct("${method}_args"))
      writeArgs(p)
      // Without the stop field the server cannot tell where the argument struct ends.
      p.writeFieldStop()
      p.writeStructEnd()
      p.writeMessageEnd()
      socket.flush()
      val message = p.readMessageBegin()
      // Server-level failures arrive as an EXCEPTION message instead of a result struct and are
      // thrown as `TApplicationException`.
      if (message.type == TMessageType.EXCEPTION) throw TApplicationException.readFrom(p)
      var result: T? = null
      var error: String? = null
      // In the result struct, field 0 is the success value. Any other field is read as a declared
      // exception struct, whose field 1 string becomes the error text.
      p.readFields { field ->
        if (field.id.toInt() == 0) result = readResult(p)
        else p.readFields { exceptionField -> if (exceptionField.id.toInt() == 1) error = p.readString() else TProtocolUtil.skip(p, exceptionField.type) }
      }
      p.readMessageEnd()
      // With no field 0, an `IOException` carries the exception message if one was read, otherwise
      // a generic text naming the method.
      return result ?: throw IOException(error ?: "$method returned no result")
    }
  }

  private fun TProtocol.writeString(id: Int, value: String) {
    // The binary protocol sends only a field's type and id, so an empty field name is enough.
    writeFieldBegin(TField("", TType.STRING, id.toShort()))
    writeString(value)
    writeFieldEnd()
  }

  /**
   * Reads the fields of a struct up to its end, each through the block.
   */
  private fun TProtocol.readFields(onField: (TField) -> Unit) {
    readStructBegin()
    // Precondition for callers: each `onField` call must fully read or skip its field's value, or
    // the next `readFieldBegin` starts mid-value.
    while (true) {
      val field = readFieldBegin()
      if (field.type == TType.STOP) break
      onField(field)
      readFieldEnd()
    }
    readStructEnd()
  }

  /**
   * A list of FieldSchema structs: 1 name, 2 type, 3 comment.
   */
  private fun TProtocol.readColumns(partitionKey: Boolean): List<HiveSchemaInfo> {
    val list = readListBegin()
    // The list size gives the number of `FieldSchema` structs to read. A field missing from a
    // struct leaves an empty string in its place.
    val columns = (0 until list.size).map {
      var name = ""
      var type = ""
      var comment = ""
      readFields { field ->
        when (field.id.toInt()) {
          1 -> name = readString()
          2 -> type = readString()
          3 -> comment = readString() ?: ""
          else -> TProtocolUtil.skip(this, field.type)
        }
      }
      HiveSchemaInfo(name, type, comment, partitionKey)
    }
    readListEnd()
    return columns
  }

  companion object {
    /**
     * Used as the socket timeout for both connecting and reading.
     */
    private const val TIMEOUT_MILLIS = 30_000
  }
}
