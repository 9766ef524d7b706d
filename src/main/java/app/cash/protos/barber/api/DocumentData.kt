/*
 * Models a proto2 message that pairs an optional template token with an ordered list of keyed
 * values, and converts it to and from the protobuf wire format with Wire. Each nested Field holds
 * a key plus at most one typed value: a string, a 64-bit integer, a Duration, an Instant, or a
 * Type. Builders collect values mutably and hand them to the constructors through build(), while
 * newBuilder() and copy() go the other way. The companion ADAPTERs size, encode, decode and redact
 * instances, keeping any unrecognised tags as unknownFields so they survive a round trip. Both
 * classes cache their hash in the Message base class after the first call.
 */
package app.cash.protos.barber.api

import app.cash.protos.barber.api.BarberSignature.Type
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireField
import com.squareup.wire.internal.checkElementsNotNull
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString
import java.time.Duration
import java.time.Instant

public class DocumentData(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  public val template_token: String? = null,
  fields: List<Field> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DocumentData, DocumentData.Builder>(ADAPTER, unknownFields) {
  @WireField(
    tag = 2,
    adapter = "app.cash.protos.barber.api.DocumentData${'$'}Field#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  /**
   * Stores an immutable copy of the constructor's list, so the message cannot be altered through
   * the list the caller passed in; the name "fields" labels any error the copy raises.
   */
  public val fields: List<Field> = immutableCopyOf("fields", fields)

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.template_token = template_token
    // The builder receives the message's immutable list itself, so adding elements means assigning
    // a new list rather than mutating this one.
    builder.fields = fields
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DocumentData) return false
    // Unknown bytes take part in equality, so two messages with the same token and fields but
    // different unrecognised tags are not equal.
    if (unknownFields != other.unknownFields) return false
    return template_token == other.template_token
        && fields == other.fields
  }

  override fun hashCode(): Int {
    // A cached value of 0 means "not yet computed"; a message whose real hash works out to 0 is
    // recomputed on every call, which is slower but still correct.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (template_token?.hashCode() ?: 0)
      // Each step multiplies by 37 and adds the next part, for example unknown hash 5 and token
      // hash 2 give 5*37+2 = 187 before the fields are mixed in.
      result = result * 37 + fields.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Null and empty parts are left out, so a default instance prints as "DocumentData{}".
    if (template_token != null) result += """template_token=${sanitize(template_token)}"""
    if (fields.isNotEmpty()) result += """fields=$fields"""
    return result.joinToString(prefix = "DocumentData{", separator = ", ", postfix = "}")
  }

  /**
   * Goes through the constructor, so the list is copied again and, for Field, the one-value check
   * runs again.
   */
  public fun copy(
    template_token: String? = this.template_token,
    fields: List<Field> = this.fields,
    unknownFields: ByteString = this.unknownFields,
  ): DocumentData = DocumentData(template_token, fields, unknownFields)

  public class Builder : Message.Builder<DocumentData, Builder>() {
    @JvmField
    public var template_token: String? = null

    @JvmField
    public var fields: List<Field> = listOf()

    public fun template_token(template_token: String?): Builder {
      this.template_token = template_token
      return this
    }

    public fun fields(fields: List<Field>): Builder {
      // Rejects a list containing null; assigning the @JvmField property directly skips this check
      // and leaves it to the constructor.
      checkElementsNotNull(fields)
      this.fields = fields
      return this
    }

    // buildUnknownFields() gathers the bytes added through addUnknownFields, such as those that
    // newBuilder() carried over.
    override fun build(): DocumentData = DocumentData(
      template_token = template_token,
      fields = fields,
      unknownFields = buildUnknownFields()
    )
  }

  /**
   * A single entry: a key and one optional value, where the value's type is chosen by which
   * property is non-null.
   */
  public class Field(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
    )
    public val key: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
    )
    public val value_string: String? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
    )
    public val value_long: Long? = null,
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#DURATION",
    )
    public val value_duration: Duration? = null,
    @field:WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    )
    public val value_instant: Instant? = null,
    @field:WireField(
      tag = 6,
      adapter = "app.cash.protos.barber.api.BarberSignature${'$'}Type#ADAPTER",
    )
    public val value_null_type: Type? = null,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : Message<Field, Field.Builder>(ADAPTER, unknownFields) {
    init {
      // The key is not counted, so a Field with only a key is valid, but Field(key = "a",
      // value_string = "x", value_long = 1) throws IllegalArgumentException.
      require(countNonNull(
        value_string, value_long, value_duration, value_instant, value_null_type) <= 1) {
          "At most one of value_string, value_long, value_duration, value_instant, value_null_type may be non-null"
      }
    }

    override fun newBuilder(): Builder {
      val builder = Builder()
      builder.key = key
      builder.value_string = value_string
      builder.value_long = value_long
      builder.value_duration = value_duration
      builder.value_instant = value_instant
      builder.value_null_type = value_null_type
      builder.addUnknownFields(unknownFields)
      return builder
    }

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Field) return false
      if (unknownFields != other.unknownFields) return false
      return key == other.key
          && value_string == other.value_string
          && value_long == other.value_long
          && value_duration == other.value_duration
          && value_instant == other.value_instant
          && value_null_type == other.value_null_type
    }

    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (key?.hashCode() ?: 0)
        result = result * 37 + (value_string?.hashCode() ?: 0)
        result = result * 37 + (value_long?.hashCode() ?: 0)
        result = result * 37 + (value_duration?.hashCode() ?: 0)
        result = result * 37 + (value_instant?.hashCode() ?: 0)
        result = result * 37 + (value_null_type?.hashCode() ?: 0)
        super.hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      if (key != null) result += """key=${sanitize(key)}"""
      if (value_string != null) result += """value_string=${sanitize(value_string)}"""
      if (value_long != null) result += """value_long=$value_long"""
      if (value_duration != null) result += """value_duration=$value_duration"""
      if (value_instant != null) result += """value_instant=$value_instant"""
      if (value_null_type != null) result += """value_null_type=$value_null_type"""
      return result.joinToString(prefix = "Field{", separator = ", ", postfix = "}")
    }

    public fun copy(
      key: String? = this.key,
      value_string: String? = this.value_string,
      value_long: Long? = this.value_long,
      value_duration: Duration? = this.value_duration,
      value_instant: Instant? = this.value_instant,
      value_null_type: Type? = this.value_null_type,
      unknownFields: ByteString = this.unknownFields,
    ): Field = Field(key, value_string, value_long, value_duration, value_instant, value_null_type,
        unknownFields)

    public class Builder : Message.Builder<Field, Builder>() {
      @JvmField
      public var key: String? = null

      @JvmField
      public var value_string: String? = null

      @JvmField
      public var value_long: Long? = null

      @JvmField
      public var value_duration: Duration? = null

      @JvmField
      public var value_instant: Instant? = null

      @JvmField
      public var value_null_type: Type? = null

      public fun key(key: String?): Builder {
        this.key = key
        return this
      }

      // Setting any one value clears the other four, so chained setter calls keep the one-value
      // rule and the last call wins; passing null clears all five. Assigning the public properties
      // directly can set two at once, and build() then fails in the init check.
      public fun value_string(value_string: String?): Builder {
        this.value_string = value_string
        this.value_long = null
        this.value_duration = null
        this.value_instant = null
        this.value_null_type = null
        return this
      }

      public fun value_long(value_long: Long?): Builder {
        this.value_long = value_long
        this.value_string = null
        this.value_duration = null
        this.value_instant = null
        this.value_null_type = null
        return this
      }

      public fun value_duration(value_duration: Duration?): Builder {
        this.value_duration = value_duration
        this.value_string = null
        this.value_long = null
        this.value_instant = null
        this.value_null_type = null
        return this
      }

      public fun value_instant(value_instant: Instant?): Builder {
        this.value_instant = value_instant
        this.value_string = null
        this.value_long = null
        this.value_duration = null
        this.value_null_type = null
        return this
      }

      public fun value_null_type(value_null_type: Type?): Builder {
        this.value_null_type = value_null_type
        this.value_string = null
        this.value_long = null
        this.value_duration = null
        this.value_instant = null
        return this
      }

      override fun build(): Field = Field(
        key = key,
        value_string = value_string,
        value_long = value_long,
        value_duration = value_duration,
        value_instant = value_instant,
        value_null_type = value_null_type,
        unknownFields = buildUnknownFields()
      )
    }

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<Field> = object : ProtoAdapter<Field>(
        FieldEncoding.LENGTH_DELIMITED, 
        Field::class, 
        "type.googleapis.com/app.cash.barber.api.DocumentData.Field", 
        PROTO_2, 
        null
      ) {
        // encodedSizeWithTag gives 0 for a null value, so only the key, the one set value and the
        // raw unknown bytes add to the size.
        override fun encodedSize(`value`: Field): Int = 
          STRING.encodedSizeWithTag(1, value.key) +
          STRING.encodedSizeWithTag(2, value.value_string) +
          INT64.encodedSizeWithTag(3, value.value_long) +
          DURATION.encodedSizeWithTag(4, value.value_duration) +
          INSTANT.encodedSizeWithTag(5, value.value_instant) +
          Type.ADAPTER.encodedSizeWithTag(6, value.value_null_type) +
          value.unknownFields.size

        // Writes known tags in ascending order and then appends the retained unknown bytes
        // unchanged; a null value writes nothing for its tag.
        override fun encode(writer: ProtoWriter, `value`: Field) {
          STRING.encodeWithTag(writer, 1, value.key)
          STRING.encodeWithTag(writer, 2, value.value_string)
          INT64.encodeWithTag(writer, 3, value.value_long)
          DURATION.encodeWithTag(writer, 4, value.value_duration)
          INSTANT.encodeWithTag(writer, 5, value.value_instant)
          Type.ADAPTER.encodeWithTag(writer, 6, value.value_null_type)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): Field {
          var key: String? = null
          var value_string: String? = null
          var value_long: Long? = null
          var value_duration: Duration? = null
          var value_instant: Instant? = null
          var value_null_type: Type? = null
          // forEachTag reads every tag in the message and returns the unknown bytes collected
          // along the way; a repeated tag overwrites the earlier value. Input that carries two
          // different value tags, such as 2 and 3, reaches the constructor with both set and makes
          // it throw.
          val unknownFields = reader.forEachTag { tag: Int ->
            when (tag) {
              1 -> key = STRING.decode(reader)
              2 -> value_string = STRING.decode(reader)
              3 -> value_long = INT64.decode(reader)
              4 -> value_duration = DURATION.decode(reader)
              5 -> value_instant = INSTANT.decode(reader)
              // An enum number that Type does not know is kept as an unknown varint instead of
              // failing the decode, so it is written back out unchanged on re-encoding.
              6 -> try {
                value_null_type = Type.ADAPTER.decode(reader)
              } catch (e: EnumConstantNotFoundException) {
                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
              }
              else -> reader.readUnknownField(tag)
            }
          }
          return Field(
            key = key,
            value_string = value_string,
            value_long = value_long,
            value_duration = value_duration,
            value_instant = value_instant,
            value_null_type = value_null_type,
            unknownFields = unknownFields
          )
        }

        // Passes the Duration and Instant through those adapters' own redact, keeps the key,
        // string, integer and Type as they are, and drops all unknown bytes.
        override fun redact(`value`: Field): Field = value.copy(
          value_duration = value.value_duration?.let(DURATION::redact),
          value_instant = value.value_instant?.let(INSTANT::redact),
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Fixed identifier for Java serialization of the adapter holder.
       */
      private const val serialVersionUID: Long = 0L
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<DocumentData> = object : ProtoAdapter<DocumentData>(
      FieldEncoding.LENGTH_DELIMITED, 
      DocumentData::class, 
      "type.googleapis.com/app.cash.barber.api.DocumentData", 
      PROTO_2, 
      null
    ) {
      override fun encodedSize(`value`: DocumentData): Int = 
        STRING.encodedSizeWithTag(1, value.template_token) +
        Field.ADAPTER.asRepeated().encodedSizeWithTag(2, value.fields) +
        value.unknownFields.size

      override fun encode(writer: ProtoWriter, `value`: DocumentData) {
        STRING.encodeWithTag(writer, 1, value.template_token)
        // Elements go out in list order, which is the same order in which decode appends them.
        Field.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.fields)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DocumentData {
        var template_token: String? = null
        val fields = mutableListOf<Field>()
        val unknownFields = reader.forEachTag { tag: Int ->
          when (tag) {
            1 -> template_token = STRING.decode(reader)
            // Each tag 2 occurrence is decoded on its own and appended, preserving wire order; the
            // constructor then turns this mutable list into an immutable copy.
            2 -> fields.add(Field.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return DocumentData(
          template_token = template_token,
          fields = fields,
          unknownFields = unknownFields
        )
      }

      // Redacts every element through Field.ADAPTER and drops unknown bytes, while the template
      // token is kept unchanged.
      override fun redact(`value`: DocumentData): DocumentData = value.copy(
        fields = value.fields.redactElements(Field.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Fixed identifier for Java serialization of the adapter holder.
     */
    private const val serialVersionUID: Long = 0L
  }
}
