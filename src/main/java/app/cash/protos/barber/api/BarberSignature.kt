/*
 * Defines a protobuf message with no declared fields, so everything it carries lives in its
 * unknown-field bytes. The builder, equality, hash and adapter all work only on those bytes.
 * Decoding collects every tag as unknown, and encoding writes the stored bytes back unchanged. A
 * nested enum maps the numbers zero to four to named constants and has its own adapter.
 */
package app.cash.protos.barber.api

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import okio.ByteString

class BarberSignature(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<BarberSignature, BarberSignature.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder is seeded with the current unknown bytes, so a round trip through newBuilder and
   * build keeps them.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * With no declared fields, equality rests only on the unknown bytes, so two messages decoded
   * from the same bytes compare equal.
   */
  override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is BarberSignature) return false
      return unknownFields == other.unknownFields
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String = "BarberSignature{}"

  fun copy(unknownFields: ByteString = this.unknownFields): BarberSignature =
  BarberSignature(unknownFields)

  class Builder : Message.Builder<BarberSignature, Builder>() {
    override fun build(): BarberSignature = BarberSignature(
      unknownFields = buildUnknownFields()
    )
  }

  companion object {
  @JvmField
  val ADAPTER: ProtoAdapter<BarberSignature> = object : ProtoAdapter<BarberSignature>(
    FieldEncoding.LENGTH_DELIMITED,
    BarberSignature::class,
    "type.googleapis.com/app.cash.barber.api.BarberSignature",
    Syntax.PROTO_2,
    null,
  ) {
    // The size is the unknown-field byte count, which matches encode writing those bytes as they
    // are.
    override fun encodedSize(`value`: BarberSignature): Int = value.unknownFields.size

    override fun encode(writer: ProtoWriter, `value`: BarberSignature) {writer.writeBytes(value.unknownFields)
}

    override fun decode(reader: ProtoReader): BarberSignature {
        // Every tag is read as unknown because the message declares no fields.
        val unknownFields = reader.forEachTag { tag ->
          reader.readUnknownField(tag)
        }

        return BarberSignature(
          unknownFields = unknownFields
        )
      }


    // Redaction drops all unknown bytes, so a redacted message encodes to zero bytes.
    override fun redact(`value`: BarberSignature): BarberSignature = value.copy(
      unknownFields = ByteString.EMPTY
    )}

    private const val serialVersionUID: Long = 0L
  }


  enum class Type(
    override val `value`: Int,
  ) : WireEnum {
    TYPE_DO_NOT_USE(0),
    STRING(1),
    LONG(2),
    DURATION(3),
    INSTANT(4),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Type> = object : EnumAdapter<Type>(
        Type::class,
        Syntax.PROTO_2,
        Type.TYPE_DO_NOT_USE
      ) {
        override fun fromValue(`value`: Int): Type? = Type.fromValue(value)
      }


      @JvmStatic
      fun fromValue(`value`: Int): Type? = when (value) {
          0 -> Type.TYPE_DO_NOT_USE
          1 -> Type.STRING
          2 -> Type.LONG
          3 -> Type.DURATION
          4 -> Type.INSTANT
          else -> null
        }

    }
  }}
