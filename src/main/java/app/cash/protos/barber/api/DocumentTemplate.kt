/*
 * Defines a proto2 document template message, with a template token, a version, a locale, source
 * and target signatures and a list of key/template pairs, plus a nested Field message, both built
 * on the Wire runtime. Messages are immutable: a Builder collects mutable values and build() makes
 * the message, while newBuilder() and copy() go the other way. Each class's companion ADAPTER does
 * the binary work. encodedSize and encode walk the tags in ascending order and then append any
 * retained unknown bytes, and decode accepts tags in any order. DocumentTemplate's adapter hands
 * every nested entry to Field.ADAPTER for sizing, encoding, decoding and redaction.
 */
package app.cash.protos.barber.api

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.checkElementsNotNull
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Scalar properties are nullable, and null means the field is absent on the wire. The two repeated
 * properties default to empty lists and are never null.
 */
class DocumentTemplate(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  val template_token: String? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
  )
  val version: Long? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  val locale: String? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  val source_signature: String? = null,
  target_signatures: List<String> = emptyList(),
  fields: List<Field> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<DocumentTemplate, DocumentTemplate.Builder>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
  )
  /**
   * The decode path below hands this constructor a mutable list, so the stored value goes through
   * immutableCopyOf rather than being kept as given.
   */
  val target_signatures: List<String> = immutableCopyOf("target_signatures", target_signatures)

  @field:WireField(
    tag = 6,
    adapter = "app.cash.protos.barber.api.DocumentTemplate${'$'}Field#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  val fields: List<Field> = immutableCopyOf("fields", fields)

  /**
   * Carries over the unknown fields too, so that a later build() on the returned builder still
   * re-emits bytes this message could not interpret. The lists are assigned directly, without the
   * builder setters' element checks.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.template_token = template_token
    builder.version = version
    builder.locale = locale
    builder.source_signature = source_signature
    builder.target_signatures = target_signatures
    builder.fields = fields
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Unknown fields are part of equality, so two messages with identical known values but different
   * retained unknown bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DocumentTemplate) return false
    if (unknownFields != other.unknownFields) return false
    if (template_token != other.template_token) return false
    if (version != other.version) return false
    if (locale != other.locale) return false
    if (source_signature != other.source_signature) return false
    if (target_signatures != other.target_signatures) return false
    if (fields != other.fields) return false
    return true
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed; a message
    // whose mix really comes out as 0 is recomputed on every call. Null scalars contribute 0 to
    // the 37-based mix, so an absent value and an empty list hash differently.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (template_token?.hashCode() ?: 0)
      result = result * 37 + (version?.hashCode() ?: 0)
      result = result * 37 + (locale?.hashCode() ?: 0)
      result = result * 37 + (source_signature?.hashCode() ?: 0)
      result = result * 37 + target_signatures.hashCode()
      result = result * 37 + fields.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Omits null scalars and empty lists, so a default instance prints as DocumentTemplate{}.
   * Strings go through sanitize, and the nested fields print through Field.toString.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (template_token != null) result += """template_token=${sanitize(template_token)}"""
    if (version != null) result += """version=$version"""
    if (locale != null) result += """locale=${sanitize(locale)}"""
    if (source_signature != null) result += """source_signature=${sanitize(source_signature)}"""
    if (target_signatures.isNotEmpty()) result += """target_signatures=${sanitize(target_signatures)}"""
    if (fields.isNotEmpty()) result += """fields=$fields"""
    return result.joinToString(prefix = "DocumentTemplate{", separator = ", ", postfix = "}")
  }

  /**
   * Every argument defaults to the current value. The result is built through the constructor, so
   * any new lists pass through the same immutableCopyOf step.
   */
  fun copy(
    template_token: String? = this.template_token,
    version: Long? = this.version,
    locale: String? = this.locale,
    source_signature: String? = this.source_signature,
    target_signatures: List<String> = this.target_signatures,
    fields: List<Field> = this.fields,
    unknownFields: ByteString = this.unknownFields
  ): DocumentTemplate = DocumentTemplate(template_token, version, locale, source_signature,
      target_signatures, fields, unknownFields)

  class Builder : Message.Builder<DocumentTemplate, Builder>() {
    @JvmField
    var template_token: String? = null

    @JvmField
    var version: Long? = null

    @JvmField
    var locale: String? = null

    @JvmField
    var source_signature: String? = null

    @JvmField
    var target_signatures: List<String> = emptyList()

    @JvmField
    var fields: List<Field> = emptyList()

    fun template_token(template_token: String?): Builder {
      this.template_token = template_token
      return this
    }

    fun version(version: Long?): Builder {
      this.version = version
      return this
    }

    fun locale(locale: String?): Builder {
      this.locale = locale
      return this
    }

    fun source_signature(source_signature: String?): Builder {
      this.source_signature = source_signature
      return this
    }

    fun target_signatures(target_signatures: List<String>): Builder {
      // The Kotlin type already excludes nulls, so this check matters mainly for callers from Java
      // passing a list that contains null.
      checkElementsNotNull(target_signatures)
      this.target_signatures = target_signatures
      return this
    }

    fun fields(fields: List<Field>): Builder {
      checkElementsNotNull(fields)
      this.fields = fields
      return this
    }

    // buildUnknownFields returns the bytes gathered through addUnknownFields, for example those
    // copied in by newBuilder().
    override fun build(): DocumentTemplate = DocumentTemplate(
      template_token = template_token,
      version = version,
      locale = locale,
      source_signature = source_signature,
      target_signatures = target_signatures,
      fields = fields,
      unknownFields = buildUnknownFields()
    )
  }

  companion object {
    /**
     * Registered as a length-delimited proto2 type under the given type URL, so that it can be
     * nested inside other messages.
     */
    @JvmField
    val ADAPTER: ProtoAdapter<DocumentTemplate> = object :
        ProtoAdapter<DocumentTemplate>(
      FieldEncoding.LENGTH_DELIMITED, 
      DocumentTemplate::class, 
      "type.googleapis.com/app.cash.barber.api.DocumentTemplate", 
      Syntax.PROTO_2, 
      null
    ) {
      // Must agree byte for byte with encode. encodedSizeWithTag counts nothing for a null value,
      // so absent fields add no size, and the retained unknown bytes are counted at their raw
      // length.
      override fun encodedSize(value: DocumentTemplate): Int {
        var size = value.unknownFields.size + ProtoAdapter.STRING.encodedSizeWithTag(1, value.template_token)
        size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.version)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.locale)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.source_signature)
        // The repeated strings are not packed: each element costs its own tag plus a length
        // prefix, and an empty list adds 0.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.target_signatures)
        size += Field.ADAPTER.asRepeated().encodedSizeWithTag(6, value.fields)
        return size
      }

      // Writes the fields in the same tag order as encodedSize and then writes the unknown bytes
      // verbatim. This lets a message decoded from a newer schema round-trip without losing data.
      override fun encode(writer: ProtoWriter, value: DocumentTemplate) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.template_token)
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.version)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.locale)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.source_signature)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.target_signatures)
        Field.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.fields)
        writer.writeBytes(value.unknownFields)
      }

      // For a scalar tag that appears more than once, the last value read wins, while repeated
      // tags 5 and 6 append in the order met. Example: input with tag 2 = 1 and then tag 2 = 3
      // yields version 3.
      override fun decode(reader: ProtoReader): DocumentTemplate {
        var template_token: String? = null
        var version: Long? = null
        var locale: String? = null
        var source_signature: String? = null
        val target_signatures = mutableListOf<String>()
        val fields = mutableListOf<Field>()
        // forEachTag loops until the message ends and returns whatever readUnknownField buffered
        // for tags other than 1 through 6.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> template_token = ProtoAdapter.STRING.decode(reader)
            2 -> version = ProtoAdapter.INT64.decode(reader)
            3 -> locale = ProtoAdapter.STRING.decode(reader)
            4 -> source_signature = ProtoAdapter.STRING.decode(reader)
            5 -> target_signatures.add(ProtoAdapter.STRING.decode(reader))
            6 -> fields.add(Field.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return DocumentTemplate(
          template_token = template_token,
          version = version,
          locale = locale,
          source_signature = source_signature,
          target_signatures = target_signatures,
          fields = fields,
          unknownFields = unknownFields
        )
      }

      // Drops this message's unknown bytes and redacts each nested Field, which in turn only
      // clears its own unknown bytes, so every known value survives redaction.
      override fun redact(value: DocumentTemplate): DocumentTemplate = value.copy(
        fields = value.fields.redactElements(Field.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Fixed value for Java serialization of the message class.
     */
    private const val serialVersionUID: Long = 0L
  }

  /**
   * A single key and template pair. Both are optional strings, and either may be null when the tag
   * was absent on the wire.
   */
  class Field(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
    )
    val key: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
    )
    val template: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Field, Field.Builder>(ADAPTER, unknownFields) {
    /**
     * As in the outer class, retained unknown bytes move into the builder so a rebuild keeps them.
     */
    override fun newBuilder(): Builder {
      val builder = Builder()
      builder.key = key
      builder.template = template
      builder.addUnknownFields(unknownFields)
      return builder
    }

    /**
     * Equality includes the unknown bytes as well as key and template.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Field) return false
      if (unknownFields != other.unknownFields) return false
      if (key != other.key) return false
      if (template != other.template) return false
      return true
    }

    /**
     * Cached like the outer hash, with 0 marking not yet computed, so a hash that really is 0 is
     * computed again on each call.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (key?.hashCode() ?: 0)
        result = result * 37 + (template?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * Absent values are left out, so Field() prints as Field{}.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (key != null) result += """key=${sanitize(key)}"""
      if (template != null) result += """template=${sanitize(template)}"""
      return result.joinToString(prefix = "Field{", separator = ", ", postfix = "}")
    }

    fun copy(
      key: String? = this.key,
      template: String? = this.template,
      unknownFields: ByteString = this.unknownFields
    ): Field = Field(key, template, unknownFields)

    /**
     * Fields can be set directly or through the chaining setters. Neither path validates, since
     * both values are nullable.
     */
    class Builder : Message.Builder<Field, Builder>() {
      @JvmField
      var key: String? = null

      @JvmField
      var template: String? = null

      fun key(key: String?): Builder {
        this.key = key
        return this
      }

      fun template(template: String?): Builder {
        this.template = template
        return this
      }

      // Unknown bytes added to this builder become part of the built Field.
      override fun build(): Field = Field(
        key = key,
        template = template,
        unknownFields = buildUnknownFields()
      )
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Field> = object :
          ProtoAdapter<Field>(
        FieldEncoding.LENGTH_DELIMITED, 
        Field::class, 
        "type.googleapis.com/app.cash.barber.api.DocumentTemplate.Field", 
        Syntax.PROTO_2, 
        null
      ) {
        // Null key or template adds nothing, so Field() encodes to zero bytes unless it carries
        // unknown fields.
        override fun encodedSize(value: Field): Int {
          var size = value.unknownFields.size + ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.template)
          return size
        }

        // Tag 1 is written before tag 2 and the unknown bytes go last, matching the order used by
        // encodedSize.
        override fun encode(writer: ProtoWriter, value: Field) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.template)
          writer.writeBytes(value.unknownFields)
        }

        // If a tag repeats, the last value read wins, and tags other than 1 and 2 are kept as
        // unknown bytes.
        override fun decode(reader: ProtoReader): Field {
          var key: String? = null
          var template: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> key = ProtoAdapter.STRING.decode(reader)
              2 -> template = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Field(
            key = key,
            template = template,
            unknownFields = unknownFields
          )
        }

        // Clears only the unknown bytes. Neither key nor template is marked as redacted, so both
        // are left as they are.
        override fun redact(value: Field): Field = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      private const val serialVersionUID: Long = 0L
    }
  }
}
