/*
 * Defines five protocol buffer lite messages that nest into one save record: a Save holds an
 * optional Progression plus lists of Answer and Theme messages, and each Answer holds two lists of
 * Letter messages. Setters on the messages are private, so outside code changes fields only
 * through each message's Builder, which calls copyOnWrite before every change. writeTo and
 * getSerializedSize walk the fields in number order, skip scalars that are zero, false or empty,
 * and must agree with each other. The runtime reaches creation, merging, stream parsing and a
 * lazily built shared parser through each message's dynamicMethod switch, with an immutable
 * DEFAULT_INSTANCE as the prototype.
 */
package com.lanrevio.ninetyfour.percent.save.model.proto;

public final class GameData {
  /**
   * The private constructor means the outer class is never instantiated; it only groups the
   * message classes and their read interfaces.
   */
  private GameData() {}
  /**
   * No extensions are declared for any message here, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf type {@code Answer}
   */
  public static final class Answer extends
      com.google.protobuf.GeneratedMessageLite<
          Answer, Answer.Builder> implements
      AnswerOrBuilder {
    /**
     * An Answer groups one answer's id, an achieved flag, two joker flags, a text string and two
     * ordered Letter lists, answer_line and prop_line. The constructor sets the string to empty
     * and both lists to the runtime's empty immutable list, so no field starts null. Because those
     * lists cannot change, the first add, set or remove has to take a mutable copy through
     * ensureAnswerLineIsMutable or ensurePropLineIsMutable.
     */
    private Answer() {
      text_ = "";
      answerLine_ = emptyProtobufList();
      propLine_ = emptyProtobufList();
    }
    private int bitField0_;
    /**
     * Field number 1 with varint wire type 0 gives wire tag 8 (1 << 3 | 0), the value
     * MERGE_FROM_STREAM matches for answer_id.
     */
    public static final int ANSWER_ID_FIELD_NUMBER = 1;
    /**
     * Zero is both the starting value and the proto3 default, so an answer id of 0 is never
     * written and reads back the same as an unset id.
     */
    private long answerId_;
    /**
     * <code>int64 answer_id = 1;</code>
     * @return The answerId.
     */
    @java.lang.Override
    public long getAnswerId() {
      // Reads the field directly; no presence flag exists, so 0 cannot be told apart from unset.
      return answerId_;
    }
    /**
     * <code>int64 answer_id = 1;</code>
     * @param value The answerId to set.
     */
    private void setAnswerId(long value) {
      
      // Private: only Answer.Builder calls this, after copyOnWrite, so a message already handed
      // out is never changed in place.
      answerId_ = value;
    }
    /**
     * <code>int64 answer_id = 1;</code>
     */
    private void clearAnswerId() {
      
      // Resetting to 0L makes writeTo and getSerializedSize omit field 1 entirely, the same as
      // never setting it.
      answerId_ = 0L;
    }

    /**
     * Tag for achieved is 16 (2 << 3 | 0); a boolean travels as a one-byte varint, so true costs 2
     * bytes on the wire and false costs none.
     */
    public static final int ACHIEVED_FIELD_NUMBER = 2;
    private boolean achieved_;
    /**
     * <code>bool achieved = 2;</code>
     * @return The achieved.
     */
    @java.lang.Override
    public boolean getAchieved() {
      // Returns false both for an explicit false and for a field that was never written.
      return achieved_;
    }
    /**
     * <code>bool achieved = 2;</code>
     * @param value The achieved to set.
     */
    private void setAchieved(boolean value) {
      
      achieved_ = value;
    }
    /**
     * <code>bool achieved = 2;</code>
     */
    private void clearAchieved() {
      
      achieved_ = false;
    }

    /**
     * Tag 24 (3 << 3 | 0), matched by the third boolean case in MERGE_FROM_STREAM.
     */
    public static final int LETTER_JOKER_USED_FIELD_NUMBER = 3;
    private boolean letterJokerUsed_;
    /**
     * <code>bool letter_joker_used = 3;</code>
     * @return The letterJokerUsed.
     */
    @java.lang.Override
    public boolean getLetterJokerUsed() {
      return letterJokerUsed_;
    }
    /**
     * <code>bool letter_joker_used = 3;</code>
     * @param value The letterJokerUsed to set.
     */
    private void setLetterJokerUsed(boolean value) {
      
      letterJokerUsed_ = value;
    }
    /**
     * <code>bool letter_joker_used = 3;</code>
     */
    private void clearLetterJokerUsed() {
      
      // Clearing to false drops field 3 from the output, since writeTo only writes a true value.
      letterJokerUsed_ = false;
    }

    /**
     * Tag 32 (4 << 3 | 0) for remove_joker_used.
     */
    public static final int REMOVE_JOKER_USED_FIELD_NUMBER = 4;
    private boolean removeJokerUsed_;
    /**
     * <code>bool remove_joker_used = 4;</code>
     * @return The removeJokerUsed.
     */
    @java.lang.Override
    public boolean getRemoveJokerUsed() {
      return removeJokerUsed_;
    }
    /**
     * <code>bool remove_joker_used = 4;</code>
     * @param value The removeJokerUsed to set.
     */
    private void setRemoveJokerUsed(boolean value) {
      
      removeJokerUsed_ = value;
    }
    /**
     * <code>bool remove_joker_used = 4;</code>
     */
    private void clearRemoveJokerUsed() {
      
      removeJokerUsed_ = false;
    }

    /**
     * Field 5 is length-delimited, so its tag is 42 (5 << 3 | 2), followed on the wire by the
     * UTF-8 byte length and then the bytes.
     */
    public static final int TEXT_FIELD_NUMBER = 5;
    /**
     * Never null: the constructor starts it at the empty string, setText rejects null, and
     * setTextBytes and parsing always store a decoded String.
     */
    private java.lang.String text_;
    /**
     * <code>string text = 5;</code>
     * @return The text.
     */
    @java.lang.Override
    public java.lang.String getText() {
      // Returns the stored String; an unset text and an explicitly empty text both read as the
      // empty string.
      return text_;
    }
    /**
     * <code>string text = 5;</code>
     * @return The bytes for text.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTextBytes() {
      // Encodes the stored String to a new UTF-8 ByteString on each call; nothing is cached, so
      // repeated calls repeat the encoding work.
      return com.google.protobuf.ByteString.copyFromUtf8(text_);
    }
    /**
     * <code>string text = 5;</code>
     * @param value The text to set.
     */
    private void setText(
        java.lang.String value) {
      // Calling getClass on the argument throws NullPointerException for null, so a null text
      // fails here before the field is assigned.
      java.lang.Class<?> valueClass = value.getClass();
  
      text_ = value;
    }
    /**
     * <code>string text = 5;</code>
     */
    private void clearText() {
      
      // Resets to the default instance's text, the empty string set by the private constructor,
      // which writeTo then skips.
      text_ = getDefaultInstance().getText();
    }
    /**
     * <code>string text = 5;</code>
     * @param value The bytes for text to set.
     */
    private void setTextBytes(
        com.google.protobuf.ByteString value) {
      // getClass serves as the null check, failing with NullPointerException before any decoding.
      value.getClass();
      // Bytes that are not valid UTF-8 are rejected here, before toStringUtf8 could silently
      // replace them with substitute characters.
      checkByteStringIsUtf8(value);
      text_ = value.toStringUtf8();
    }

    /**
     * answer_line is field 6, tag 50 (6 << 3 | 2); each Letter is written as its own tagged,
     * length-prefixed entry rather than as one block.
     */
    public static final int ANSWER_LINE_FIELD_NUMBER = 6;
    /**
     * Holds the Letters in order. It may be the empty immutable list from the constructor or a
     * list frozen by MAKE_IMMUTABLE, which is why every mutator goes through
     * ensureAnswerLineIsMutable first.
     */
    private com.google.protobuf.Internal.ProtobufList<Letter> answerLine_;
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    @java.lang.Override
    public java.util.List<Letter> getAnswerLineList() {
      // Returns the backing list itself, not a copy; once MAKE_IMMUTABLE has run that list rejects
      // changes, and the Builder's getter wraps it in an unmodifiable view.
      return answerLine_;
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    public java.util.List<? extends LetterOrBuilder>
        getAnswerLineOrBuilderList() {
      // Same list object as getAnswerLineList, typed for callers that accept either a message or a
      // builder through LetterOrBuilder.
      return answerLine_;
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    @java.lang.Override
    public int getAnswerLineCount() {
      // Counts entries in the backing list; an empty list gives 0 and writeTo then writes no field
      // 6 at all.
      return answerLine_.size();
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    @java.lang.Override
    public Letter getAnswerLine(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1, following the
      // List contract.
      return answerLine_.get(index);
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    public LetterOrBuilder getAnswerLineOrBuilder(
        int index) {
      return answerLine_.get(index);
    }
    private void ensureAnswerLineIsMutable() {
      // Copies only when the current list is frozen; once a modifiable copy is installed, later
      // edits reuse it without copying again.
      com.google.protobuf.Internal.ProtobufList<Letter> tmp = answerLine_;
      if (!tmp.isModifiable()) {
        // mutableCopy returns a new modifiable list holding the same Letter references, so the
        // frozen list that other messages may share is left as it was.
        answerLine_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void setAnswerLine(
        int index, Letter value) {
      // getClass makes a null Letter fail with NullPointerException before the list is copied or
      // changed.
      value.getClass();
  ensureAnswerLineIsMutable();
      // set replaces an existing position; the index must already exist, so this cannot grow the
      // list.
      answerLine_.set(index, value);
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void setAnswerLine(
        int index, Letter.Builder builderForValue) {
      ensureAnswerLineIsMutable();
      // The builder is built at call time, so later changes to that builder do not reach the
      // stored Letter.
      answerLine_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void addAnswerLine(Letter value) {
      value.getClass();
  ensureAnswerLineIsMutable();
      // Appends at the end, so wire order and list order match the order of add calls.
      answerLine_.add(value);
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void addAnswerLine(
        int index, Letter value) {
      value.getClass();
  ensureAnswerLineIsMutable();
      // Inserts at index and shifts later Letters one place right; index may equal the count,
      // which appends.
      answerLine_.add(index, value);
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void addAnswerLine(
        Letter.Builder builderForValue) {
      ensureAnswerLineIsMutable();
      // Builds the Letter first and appends the result; a later change to builderForValue does not
      // alter it.
      answerLine_.add(builderForValue.build());
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void addAnswerLine(
        int index, Letter.Builder builderForValue) {
      ensureAnswerLineIsMutable();
      // Same insertion rule as the Letter overload: index 0 to count inclusive, later entries
      // shift right.
      answerLine_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void addAllAnswerLine(
        java.lang.Iterable<? extends Letter> values) {
      ensureAnswerLineIsMutable();
      // Appends every element of values in iteration order after the existing Letters.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, answerLine_);
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void clearAnswerLine() {
      // Swaps in the empty immutable list rather than clearing in place, so the previous list
      // object is left unchanged for anyone still holding it.
      answerLine_ = emptyProtobufList();
    }
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    private void removeAnswerLine(int index) {
      ensureAnswerLineIsMutable();
      // Removing shifts later Letters left, so any index held for them drops by one.
      answerLine_.remove(index);
    }

    /**
     * prop_line is field 7, tag 58 (7 << 3 | 2); like answer_line it repeats one length-prefixed
     * entry per Letter.
     */
    public static final int PROP_LINE_FIELD_NUMBER = 7;
    /**
     * Second Letter list with the same mutability rules as answerLine_: possibly frozen, copied on
     * first change through ensurePropLineIsMutable.
     */
    private com.google.protobuf.Internal.ProtobufList<Letter> propLine_;
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    @java.lang.Override
    public java.util.List<Letter> getPropLineList() {
      // The backing list, not a copy; on a built message it rejects modification.
      return propLine_;
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    public java.util.List<? extends LetterOrBuilder>
        getPropLineOrBuilderList() {
      // Same object as getPropLineList, viewed through LetterOrBuilder.
      return propLine_;
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    @java.lang.Override
    public int getPropLineCount() {
      // Zero means no tag-58 entries will be written.
      return propLine_.size();
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    @java.lang.Override
    public Letter getPropLine(int index) {
      // Bounds follow the List contract: 0 to count minus 1, otherwise IndexOutOfBoundsException.
      return propLine_.get(index);
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    public LetterOrBuilder getPropLineOrBuilder(
        int index) {
      return propLine_.get(index);
    }
    private void ensurePropLineIsMutable() {
      // Same copy-once rule as ensureAnswerLineIsMutable, applied to propLine_ independently, so
      // editing one list never copies the other.
      com.google.protobuf.Internal.ProtobufList<Letter> tmp = propLine_;
      if (!tmp.isModifiable()) {
        propLine_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void setPropLine(
        int index, Letter value) {
      // A null Letter throws NullPointerException here, before propLine_ is copied.
      value.getClass();
  ensurePropLineIsMutable();
      // Replaces the Letter at an existing index; it never appends.
      propLine_.set(index, value);
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void setPropLine(
        int index, Letter.Builder builderForValue) {
      ensurePropLineIsMutable();
      // The Letter is built now; later builder changes are not seen.
      propLine_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void addPropLine(Letter value) {
      value.getClass();
  ensurePropLineIsMutable();
      // Appends after the existing Letters, keeping call order.
      propLine_.add(value);
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void addPropLine(
        int index, Letter value) {
      value.getClass();
  ensurePropLineIsMutable();
      // Inserting at index shifts later Letters right; index equal to the count appends.
      propLine_.add(index, value);
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void addPropLine(
        Letter.Builder builderForValue) {
      ensurePropLineIsMutable();
      // Builds then appends.
      propLine_.add(builderForValue.build());
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void addPropLine(
        int index, Letter.Builder builderForValue) {
      ensurePropLineIsMutable();
      // Builds then inserts at index.
      propLine_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void addAllPropLine(
        java.lang.Iterable<? extends Letter> values) {
      ensurePropLineIsMutable();
      // Appends all values in iteration order.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, propLine_);
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void clearPropLine() {
      // Replaces the list with the empty immutable one instead of clearing the old object.
      propLine_ = emptyProtobufList();
    }
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    private void removePropLine(int index) {
      ensurePropLineIsMutable();
      // Later Letters move down one index after the removal.
      propLine_.remove(index);
    }

    /**
     * Writes fields in ascending number. Each scalar is skipped at its default, so an Answer with
     * only defaults and empty lists writes zero bytes, while each list element is written even
     * when the Letter itself holds only defaults.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Example: answerId 300 writes tag 8 then the two-byte varint for 300.
      if (answerId_ != 0L) {
        output.writeInt64(1, answerId_);
      }
      if (achieved_ != false) {
        output.writeBool(2, achieved_);
      }
      if (letterJokerUsed_ != false) {
        output.writeBool(3, letterJokerUsed_);
      }
      if (removeJokerUsed_ != false) {
        output.writeBool(4, removeJokerUsed_);
      }
      // Empty text is skipped, so an explicitly empty string and an unset one give identical
      // output.
      if (!text_.isEmpty()) {
        output.writeString(5, getText());
      }
      // One tag-6 entry per Letter; writeMessage writes the Letter's length before its bytes,
      // taking that length from the Letter's getSerializedSize.
      for (int i = 0; i < answerLine_.size(); i++) {
        output.writeMessage(6, answerLine_.get(i));
      }
      // prop_line entries follow all answer_line entries, matching field order 6 then 7.
      for (int i = 0; i < propLine_.size(); i++) {
        output.writeMessage(7, propLine_.get(i));
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      // memoizedSerializedSize holds -1 until the first computation; after that the cached value
      // is returned without walking the fields again.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (answerId_ != 0L) {
        // Example: answerId 300 adds a 1-byte tag plus a 2-byte varint, 3 in all; a negative id is
        // sign-extended to a 10-byte varint and adds 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, answerId_);
      }
      if (achieved_ != false) {
        // achieved true adds 2: one tag byte and one value byte.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, achieved_);
      }
      if (letterJokerUsed_ != false) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(3, letterJokerUsed_);
      }
      if (removeJokerUsed_ != false) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(4, removeJokerUsed_);
      }
      if (!text_.isEmpty()) {
        // computeStringSize counts tag, length prefix and UTF-8 bytes, so text "abc" adds 1 + 1 +
        // 3 = 5.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getText());
      }
      for (int i = 0; i < answerLine_.size(); i++) {
        // Each Letter adds its tag, its length varint and its own serialized size; a Letter
        // holding only defaults still adds 2 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, answerLine_.get(i));
      }
      for (int i = 0; i < propLine_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, propLine_.get(i));
      }
      // This number and writeTo must stay in step: the runtime uses it to size output and to write
      // this Answer's length prefix when it is nested in a Save, so a field added to one method
      // must be added to the other.
      memoizedSerializedSize = size;
      return size;
    }

    public static Answer parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Delegates to the runtime with DEFAULT_INSTANCE as the prototype; the runtime obtains a
      // fresh instance through dynamicMethod and fills it through the MERGE_FROM_STREAM case.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Answer parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is passed on to the nested Letter parsing in MERGE_FROM_STREAM; with no
      // extensions declared it changes nothing.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Answer parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Same path as the ByteString form, reading from a byte array.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Answer parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Answer parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Treats the whole stream as one Answer; several messages in one stream need
      // parseDelimitedFrom instead.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Answer parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Answer parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Expects a varint length before the message bytes and reads only that many, so Answers can
      // follow one another in a stream; returns null if the stream is already at its end.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Answer parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Answer parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Parses directly from the caller's CodedInputStream with no wrapping.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Answer parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Starts from the immutable default instance; the first setter call on the builder copies
      // it, so DEFAULT_INSTANCE itself is never altered.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Answer prototype) {
      // Merges prototype into a fresh builder: its non-default scalars and all entries of both
      // lists are copied, so the builder starts with the same field values as prototype.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Answer}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Answer, Builder> implements
        AnswerOrBuilder {
      // Construct using com.lanrevio.ninetyfour.percent.save.model.proto.GameData.Answer.newBuilder()
      private Builder() {
        // The Builder keeps a working Answer in instance, starting from DEFAULT_INSTANCE. Each
        // mutator calls copyOnWrite first so a private mutable copy exists, then forwards to the
        // message's private method and returns this for chaining.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>int64 answer_id = 1;</code>
       * @return The answerId.
       */
      @java.lang.Override
      public long getAnswerId() {
        // Reads go straight to the working instance; no copy is needed for a read.
        return instance.getAnswerId();
      }
      /**
       * <code>int64 answer_id = 1;</code>
       * @param value The answerId to set.
       * @return This builder for chaining.
       */
      public Builder setAnswerId(long value) {
        // copyOnWrite must come first: without it the private setter could write into
        // DEFAULT_INSTANCE or into a message already returned by build().
        copyOnWrite();
        instance.setAnswerId(value);
        return this;
      }
      /**
       * <code>int64 answer_id = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearAnswerId() {
        copyOnWrite();
        // Clearing after the copy resets only this builder's answer id, not any message built
        // earlier.
        instance.clearAnswerId();
        return this;
      }

      /**
       * <code>bool achieved = 2;</code>
       * @return The achieved.
       */
      @java.lang.Override
      public boolean getAchieved() {
        return instance.getAchieved();
      }
      /**
       * <code>bool achieved = 2;</code>
       * @param value The achieved to set.
       * @return This builder for chaining.
       */
      public Builder setAchieved(boolean value) {
        copyOnWrite();
        // The same copy-then-forward pattern as setAnswerId, for the achieved flag.
        instance.setAchieved(value);
        return this;
      }
      /**
       * <code>bool achieved = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearAchieved() {
        copyOnWrite();
        instance.clearAchieved();
        return this;
      }

      /**
       * <code>bool letter_joker_used = 3;</code>
       * @return The letterJokerUsed.
       */
      @java.lang.Override
      public boolean getLetterJokerUsed() {
        return instance.getLetterJokerUsed();
      }
      /**
       * <code>bool letter_joker_used = 3;</code>
       * @param value The letterJokerUsed to set.
       * @return This builder for chaining.
       */
      public Builder setLetterJokerUsed(boolean value) {
        copyOnWrite();
        // Copy first, then set letter_joker_used on the builder's own instance.
        instance.setLetterJokerUsed(value);
        return this;
      }
      /**
       * <code>bool letter_joker_used = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearLetterJokerUsed() {
        copyOnWrite();
        instance.clearLetterJokerUsed();
        return this;
      }

      /**
       * <code>bool remove_joker_used = 4;</code>
       * @return The removeJokerUsed.
       */
      @java.lang.Override
      public boolean getRemoveJokerUsed() {
        return instance.getRemoveJokerUsed();
      }
      /**
       * <code>bool remove_joker_used = 4;</code>
       * @param value The removeJokerUsed to set.
       * @return This builder for chaining.
       */
      public Builder setRemoveJokerUsed(boolean value) {
        copyOnWrite();
        // Copy first, then set remove_joker_used.
        instance.setRemoveJokerUsed(value);
        return this;
      }
      /**
       * <code>bool remove_joker_used = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearRemoveJokerUsed() {
        copyOnWrite();
        instance.clearRemoveJokerUsed();
        return this;
      }

      /**
       * <code>string text = 5;</code>
       * @return The text.
       */
      @java.lang.Override
      public java.lang.String getText() {
        // Returns the working instance's text, the empty string if unset.
        return instance.getText();
      }
      /**
       * <code>string text = 5;</code>
       * @return The bytes for text.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getTextBytes() {
        // Encodes afresh on each call, through the message's getTextBytes.
        return instance.getTextBytes();
      }
      /**
       * <code>string text = 5;</code>
       * @param value The text to set.
       * @return This builder for chaining.
       */
      public Builder setText(
          java.lang.String value) {
        copyOnWrite();
        // A null value reaches the message's setText and fails there with NullPointerException
        // after the copy has been made.
        instance.setText(value);
        return this;
      }
      /**
       * <code>string text = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearText() {
        copyOnWrite();
        // Restores the empty default text on the builder's copy.
        instance.clearText();
        return this;
      }
      /**
       * <code>string text = 5;</code>
       * @param value The bytes for text to set.
       * @return This builder for chaining.
       */
      public Builder setTextBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Invalid UTF-8 is rejected inside the message's setTextBytes, after copyOnWrite, leaving
        // the copy's text unchanged.
        instance.setTextBytes(value);
        return this;
      }

      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      @java.lang.Override
      public java.util.List<Letter> getAnswerLineList() {
        // Wrapped in an unmodifiable view because the working list may be modifiable; callers must
        // change it through the add, set and remove methods so copyOnWrite runs.
        return java.util.Collections.unmodifiableList(
            instance.getAnswerLineList());
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      @java.lang.Override
      public int getAnswerLineCount() {
        // Count of the working instance's answer_line entries.
        return instance.getAnswerLineCount();
      }/**
       * <code>repeated Letter answer_line = 6;</code>
       */
      @java.lang.Override
      public Letter getAnswerLine(int index) {
        // Same bounds as the message getter: an index outside the list throws.
        return instance.getAnswerLine(index);
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder setAnswerLine(
          int index, Letter value) {
        copyOnWrite();
        // An out-of-range index throws from the list after copyOnWrite has already run.
        instance.setAnswerLine(index, value);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder setAnswerLine(
          int index, Letter.Builder builderForValue) {
        copyOnWrite();
        // The passed builder is built inside the message's setter.
        instance.setAnswerLine(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder addAnswerLine(Letter value) {
        copyOnWrite();
        // Appends to the working copy; a null Letter throws NullPointerException in the message's
        // method.
        instance.addAnswerLine(value);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder addAnswerLine(
          int index, Letter value) {
        copyOnWrite();
        // Inserts into the working copy at index, shifting later Letters right.
        instance.addAnswerLine(index, value);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder addAnswerLine(
          Letter.Builder builderForValue) {
        copyOnWrite();
        // Builds and appends.
        instance.addAnswerLine(builderForValue);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder addAnswerLine(
          int index, Letter.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts at index.
        instance.addAnswerLine(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder addAllAnswerLine(
          java.lang.Iterable<? extends Letter> values) {
        copyOnWrite();
        // Appends all values in iteration order to the working copy.
        instance.addAllAnswerLine(values);
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder clearAnswerLine() {
        copyOnWrite();
        // Replaces the working list with the empty immutable list.
        instance.clearAnswerLine();
        return this;
      }
      /**
       * <code>repeated Letter answer_line = 6;</code>
       */
      public Builder removeAnswerLine(int index) {
        copyOnWrite();
        // Removes from the working copy; later Letters shift left.
        instance.removeAnswerLine(index);
        return this;
      }

      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      @java.lang.Override
      public java.util.List<Letter> getPropLineList() {
        // Unmodifiable view for the same reason as getAnswerLineList: changes must pass through
        // copyOnWrite.
        return java.util.Collections.unmodifiableList(
            instance.getPropLineList());
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      @java.lang.Override
      public int getPropLineCount() {
        // Count of prop_line entries in the working instance.
        return instance.getPropLineCount();
      }/**
       * <code>repeated Letter prop_line = 7;</code>
       */
      @java.lang.Override
      public Letter getPropLine(int index) {
        // Index must be within 0 to count minus 1.
        return instance.getPropLine(index);
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder setPropLine(
          int index, Letter value) {
        copyOnWrite();
        // Copy first, then replace the Letter at index.
        instance.setPropLine(index, value);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder setPropLine(
          int index, Letter.Builder builderForValue) {
        copyOnWrite();
        // Builds the given builder and replaces the Letter at index.
        instance.setPropLine(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder addPropLine(Letter value) {
        copyOnWrite();
        // Copy first, then append.
        instance.addPropLine(value);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder addPropLine(
          int index, Letter value) {
        copyOnWrite();
        // Copy first, then insert at index.
        instance.addPropLine(index, value);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder addPropLine(
          Letter.Builder builderForValue) {
        copyOnWrite();
        // Builds and appends to prop_line.
        instance.addPropLine(builderForValue);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder addPropLine(
          int index, Letter.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts into prop_line.
        instance.addPropLine(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder addAllPropLine(
          java.lang.Iterable<? extends Letter> values) {
        copyOnWrite();
        // Appends all values to prop_line in order.
        instance.addAllPropLine(values);
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder clearPropLine() {
        copyOnWrite();
        // Resets prop_line to the empty immutable list.
        instance.clearPropLine();
        return this;
      }
      /**
       * <code>repeated Letter prop_line = 7;</code>
       */
      public Builder removePropLine(int index) {
        copyOnWrite();
        // Removes one prop_line entry.
        instance.removePropLine(index);
        return this;
      }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // The runtime calls this one switch for each reflective operation on Answer; any
      // MethodToInvoke value not listed reaches the UnsupportedOperationException at the end.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Gives the runtime a fresh mutable Answer with the constructor's defaults, used when
          // parsing and when a builder needs its own copy.
          return new Answer();
        }
        case IS_INITIALIZED: {
          // No field is required, so the case returns a non-null object without checking any
          // field.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes both Letter lists so the getters hand out lists that reject changes; scalar
          // fields need no step because only private setters assign them.
          answerLine_.makeImmutable();
          propLine_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          // Supplies a new Builder whose working instance starts as DEFAULT_INSTANCE.
          return new Builder();
        }
        case VISIT: {
          // VISIT serves merging and comparison alike: for each field the visitor gets whether
          // each side differs from its default plus both values, and returns the value to keep in
          // this Answer.
          com.google.protobuf.GeneratedMessageLite.Visitor visitor =
              (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          Answer other = (Answer) arg1;
          // Under the merge visitor a non-zero id in other replaces this one, while a zero in
          // other leaves this id as it is; merging id 0 into id 7 keeps 7.
          answerId_ = visitor.visitLong(answerId_ != 0L, answerId_,
              other.answerId_ != 0L, other.answerId_);
          achieved_ = visitor.visitBoolean(achieved_ != false, achieved_,
              other.achieved_ != false, other.achieved_);
          letterJokerUsed_ = visitor.visitBoolean(letterJokerUsed_ != false, letterJokerUsed_,
              other.letterJokerUsed_ != false, other.letterJokerUsed_);
          removeJokerUsed_ = visitor.visitBoolean(removeJokerUsed_ != false, removeJokerUsed_,
              other.removeJokerUsed_ != false, other.removeJokerUsed_);
          // Text follows the same rule: a non-empty text in other replaces this one, an empty text
          // in other changes nothing.
          text_ = visitor.visitString(!text_.isEmpty(), text_,
              !other.text_.isEmpty(), other.text_);
          // Lists are combined by the visitor; a merge appends other's Letters after this
          // message's own.
          answerLine_ = visitor.visitList(answerLine_, other.answerLine_);
          propLine_ = visitor.visitList(propLine_, other.propLine_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Reads tags until readTag returns 0 at the end of input. Each tag packs the field
          // number and wire type as field << 3 | type, which is how the case values below are
          // formed.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  // Tag 8 is field 1 as a varint. If the field occurs twice in the input, the
                  // later value wins.
                  answerId_ = input.readInt64();
                  break;
                }
                case 16: {
                  // Tag 16 is field 2; any non-zero varint reads as true.
                  achieved_ = input.readBool();
                  break;
                }
                case 24: {
                  letterJokerUsed_ = input.readBool();
                  break;
                }
                case 32: {
                  removeJokerUsed_ = input.readBool();
                  break;
                }
                case 42: {
                  // Tag 42 is field 5, length-delimited; readStringRequireUtf8 throws
                  // InvalidProtocolBufferException for malformed UTF-8 instead of storing a
                  // damaged string.
                  text_ = input.readStringRequireUtf8();
                  break;
                }
                case 50: {
                  // Parsing may start from a frozen list, so it is copied once before the first
                  // add; later entries reuse the copy.
                  if (!answerLine_.isModifiable()) {
                    answerLine_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(answerLine_);
                  }
                  // readMessage reads one length-prefixed Letter and appends it, so entries keep
                  // their order from the input.
                  answerLine_.add(
                      input.readMessage(Letter.parser(), extensionRegistry));
                  break;
                }
                case 58: {
                  // Same copy-once guard for prop_line entries with tag 58.
                  if (!propLine_.isModifiable()) {
                    propLine_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(propLine_);
                  }
                  propLine_.add(
                      input.readMessage(Letter.parser(), extensionRegistry));
                  break;
                }
                default: {
                  // Unknown tags are skipped and not kept; skipField returns false for an
                  // end-group tag, which also ends this message.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors are rethrown as an unchecked RuntimeException wrapping the protobuf
            // exception, with this partly filled Answer attached as the unfinished message.
            throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other IOExceptions are first turned into an InvalidProtocolBufferException carrying
            // the same message, then wrapped and thrown in the same way.
            throw new java.lang.RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // Reached both directly and after a stream merge completes; either way the immutable
          // default is returned, not the instance that was filled.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation: the volatile PARSER is read once without locking, and
          // only while it is still null is it read again and set inside a lock on Answer.class, so
          // concurrent first callers end up sharing one parser.
          com.google.protobuf.Parser<Answer> parser = PARSER;
          if (parser == null) {
            synchronized (Answer.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Answer>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
      }
      // Reached only for a MethodToInvoke value with no case above.
      throw new UnsupportedOperationException();
    }


    /**
     * Created once when the class loads, made immutable, and shared as the prototype for parsing,
     * newBuilder and getDefaultInstance.
     */
    private static final Answer DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Answer();
      // makeImmutable runs the MAKE_IMMUTABLE case, freezing the empty lists too, so nothing can
      // add Letters to the shared default.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Answer getDefaultInstance() {
      // Always the same shared instance; clearText reads its text to restore the default.
      return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until the first GET_PARSER request; volatile so a parser published by one thread
     * is fully visible to the others.
     */
    private static volatile com.google.protobuf.Parser<Answer> PARSER;

    public static com.google.protobuf.Parser<Answer> parser() {
      // getParserForType reaches the GET_PARSER case, so every call returns the one lazily created
      // parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by both Answer and Answer.Builder, so code that only reads fields
   * can accept either one.
   */
  public interface AnswerOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>int64 answer_id = 1;</code>
     * @return The answerId.
     */
    long getAnswerId();

    /**
     * <code>bool achieved = 2;</code>
     * @return The achieved.
     */
    boolean getAchieved();

    /**
     * <code>bool letter_joker_used = 3;</code>
     * @return The letterJokerUsed.
     */
    boolean getLetterJokerUsed();

    /**
     * <code>bool remove_joker_used = 4;</code>
     * @return The removeJokerUsed.
     */
    boolean getRemoveJokerUsed();

    /**
     * <code>string text = 5;</code>
     * @return The text.
     */
    java.lang.String getText();
    /**
     * <code>string text = 5;</code>
     * @return The bytes for text.
     */
    com.google.protobuf.ByteString
        getTextBytes();

    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    java.util.List<Letter> 
        getAnswerLineList();
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    Letter getAnswerLine(int index);
    /**
     * <code>repeated Letter answer_line = 6;</code>
     */
    int getAnswerLineCount();

    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    java.util.List<Letter> 
        getPropLineList();
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    Letter getPropLine(int index);
    /**
     * <code>repeated Letter prop_line = 7;</code>
     */
    int getPropLineCount();
  }
  /**
   * Protobuf type {@code Letter}
   */
  public static final class Letter extends
      com.google.protobuf.GeneratedMessageLite<
          Letter, Letter.Builder> implements
      LetterOrBuilder {
    /**
     * A Letter carries two strings, char and status, two int32 values, answer_index and
     * prop_index, and two booleans, useful and null. It holds no lists or nested messages, so its
     * constructor only sets the two strings to empty and its MAKE_IMMUTABLE case has nothing to
     * freeze.
     */
    private Letter() {
      char_ = "";
      status_ = "";
    }
    /**
     * Tag 10 (1 << 3 | 2): strings use the length-delimited wire type.
     */
    public static final int CHAR_FIELD_NUMBER = 1;
    /**
     * Never null; it starts empty, setChar rejects null and every other path stores a decoded
     * String.
     */
    private java.lang.String char_;
    /**
     * <code>string char = 1;</code>
     * @return The char.
     */
    @java.lang.Override
    public java.lang.String getChar() {
      // Empty when unset, since an empty char is never written or read back as a value.
      return char_;
    }
    /**
     * <code>string char = 1;</code>
     * @return The bytes for char.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getCharBytes() {
      // Encodes to a new UTF-8 ByteString on every call.
      return com.google.protobuf.ByteString.copyFromUtf8(char_);
    }
    /**
     * <code>string char = 1;</code>
     * @param value The char to set.
     */
    private void setChar(
        java.lang.String value) {
      // getClass throws NullPointerException for a null value before char_ is assigned.
      java.lang.Class<?> valueClass = value.getClass();
  
      char_ = value;
    }
    /**
     * <code>string char = 1;</code>
     */
    private void clearChar() {
      
      // Restores the default instance's empty string, which writeTo then omits.
      char_ = getDefaultInstance().getChar();
    }
    /**
     * <code>string char = 1;</code>
     * @param value The bytes for char to set.
     */
    private void setCharBytes(
        com.google.protobuf.ByteString value) {
      value.getClass();
      // Non-UTF-8 bytes are rejected before decoding.
      checkByteStringIsUtf8(value);
      char_ = value.toStringUtf8();
    }

    /**
     * Tag 18 (2 << 3 | 2) for the status string.
     */
    public static final int STATUS_FIELD_NUMBER = 2;
    /**
     * Same rules as char_: never null, empty by default and then omitted from the output.
     */
    private java.lang.String status_;
    /**
     * <code>string status = 2;</code>
     * @return The status.
     */
    @java.lang.Override
    public java.lang.String getStatus() {
      return status_;
    }
    /**
     * <code>string status = 2;</code>
     * @return The bytes for status.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getStatusBytes() {
      // Encodes status afresh per call.
      return com.google.protobuf.ByteString.copyFromUtf8(status_);
    }
    /**
     * <code>string status = 2;</code>
     * @param value The status to set.
     */
    private void setStatus(
        java.lang.String value) {
      // Null is rejected through getClass before status_ changes.
      java.lang.Class<?> valueClass = value.getClass();
  
      status_ = value;
    }
    /**
     * <code>string status = 2;</code>
     */
    private void clearStatus() {
      
      // Back to the empty default status.
      status_ = getDefaultInstance().getStatus();
    }
    /**
     * <code>string status = 2;</code>
     * @param value The bytes for status to set.
     */
    private void setStatusBytes(
        com.google.protobuf.ByteString value) {
      value.getClass();
      // Only valid UTF-8 bytes are accepted.
      checkByteStringIsUtf8(value);
      status_ = value.toStringUtf8();
    }

    /**
     * Tag 24 (3 << 3 | 0). A negative index is written as a 10-byte varint because int32 values
     * are sign-extended to 64 bits on the wire.
     */
    public static final int ANSWER_INDEX_FIELD_NUMBER = 3;
    /**
     * Any int is accepted, negatives included; nothing here checks it against a list length.
     */
    private int answerIndex_;
    /**
     * <code>int32 answer_index = 3;</code>
     * @return The answerIndex.
     */
    @java.lang.Override
    public int getAnswerIndex() {
      return answerIndex_;
    }
    /**
     * <code>int32 answer_index = 3;</code>
     * @param value The answerIndex to set.
     */
    private void setAnswerIndex(int value) {
      
      // Stores the value as given, with no range check.
      answerIndex_ = value;
    }
    /**
     * <code>int32 answer_index = 3;</code>
     */
    private void clearAnswerIndex() {
      
      // Zero is the default, so after clearing, field 3 is not written.
      answerIndex_ = 0;
    }

    /**
     * Tag 32 (4 << 3 | 0) for prop_index.
     */
    public static final int PROP_INDEX_FIELD_NUMBER = 4;
    /**
     * Same encoding and default rules as answerIndex_.
     */
    private int propIndex_;
    /**
     * <code>int32 prop_index = 4;</code>
     * @return The propIndex.
     */
    @java.lang.Override
    public int getPropIndex() {
      return propIndex_;
    }
    /**
     * <code>int32 prop_index = 4;</code>
     * @param value The propIndex to set.
     */
    private void setPropIndex(int value) {
      
      propIndex_ = value;
    }
    /**
     * <code>int32 prop_index = 4;</code>
     */
    private void clearPropIndex() {
      
      // Clearing to 0 removes field 4 from the output.
      propIndex_ = 0;
    }

    /**
     * Tag 40 (5 << 3 | 0) for useful.
     */
    public static final int USEFUL_FIELD_NUMBER = 5;
    private boolean useful_;
    /**
     * <code>bool useful = 5;</code>
     * @return The useful.
     */
    @java.lang.Override
    public boolean getUseful() {
      return useful_;
    }
    /**
     * <code>bool useful = 5;</code>
     * @param value The useful to set.
     */
    private void setUseful(boolean value) {
      
      useful_ = value;
    }
    /**
     * <code>bool useful = 5;</code>
     */
    private void clearUseful() {
      
      // False is the default, so a cleared flag is not written.
      useful_ = false;
    }

    /**
     * Tag 48 (6 << 3 | 0) for null.
     */
    public static final int NULL_FIELD_NUMBER = 6;
    private boolean null_;
    /**
     * <code>bool null = 6;</code>
     * @return The null.
     */
    @java.lang.Override
    public boolean getNull() {
      return null_;
    }
    /**
     * <code>bool null = 6;</code>
     * @param value The null to set.
     */
    private void setNull(boolean value) {
      
      null_ = value;
    }
    /**
     * <code>bool null = 6;</code>
     */
    private void clearNull() {
      
      // Resets the flag to false, which writeTo skips.
      null_ = false;
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Example: char "a" with useful true writes 3 bytes for field 1 (tag, length, one byte) and
      // 2 bytes for field 5, 5 in all; fields at their defaults write nothing.
      if (!char_.isEmpty()) {
        output.writeString(1, getChar());
      }
      if (!status_.isEmpty()) {
        output.writeString(2, getStatus());
      }
      if (answerIndex_ != 0) {
        // Writes the index as a sign-extended varint, so 5 takes one byte and -1 takes ten.
        output.writeInt32(3, answerIndex_);
      }
      if (propIndex_ != 0) {
        output.writeInt32(4, propIndex_);
      }
      if (useful_ != false) {
        output.writeBool(5, useful_);
      }
      if (null_ != false) {
        output.writeBool(6, null_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size after the first call; -1 marks it as not computed yet.
      if (size != -1) return size;

      size = 0;
      if (!char_.isEmpty()) {
        // "a" adds 3; an empty char adds nothing because it is skipped.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getChar());
      }
      if (!status_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getStatus());
      }
      if (answerIndex_ != 0) {
        // answerIndex 5 adds 2 bytes, while -1 adds 11: one tag byte plus ten varint bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, answerIndex_);
      }
      if (propIndex_ != 0) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, propIndex_);
      }
      if (useful_ != false) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(5, useful_);
      }
      if (null_ != false) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, null_);
      }
      // Must equal what writeTo emits, since an Answer's length prefix for each Letter is taken
      // from this value.
      memoizedSerializedSize = size;
      return size;
    }

    public static Letter parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Delegates to the runtime with DEFAULT_INSTANCE as prototype; parsing runs through
      // MERGE_FROM_STREAM.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Letter parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is accepted for a uniform signature, but Letter's MERGE_FROM_STREAM never
      // reads it.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Letter parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Byte-array input, same path.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Letter parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Letter parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads the whole stream as a single Letter.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Letter parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Letter parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length and then only that many bytes; returns null when the stream is
      // already at its end.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Letter parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Letter parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Parses from the caller's CodedInputStream directly.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Letter parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Builder starting from the shared immutable default.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Letter prototype) {
      // Copies prototype's non-default fields into a fresh builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Letter}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Letter, Builder> implements
        LetterOrBuilder {
      // Construct using com.lanrevio.ninetyfour.percent.save.model.proto.GameData.Letter.newBuilder()
      private Builder() {
        // The Builder keeps a working Letter in instance, beginning as DEFAULT_INSTANCE; each
        // setter calls copyOnWrite first so the shared default and built Letters are never
        // changed.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string char = 1;</code>
       * @return The char.
       */
      @java.lang.Override
      public java.lang.String getChar() {
        // Reads the working instance's char.
        return instance.getChar();
      }
      /**
       * <code>string char = 1;</code>
       * @return The bytes for char.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getCharBytes() {
        // Delegates the UTF-8 encoding to the message.
        return instance.getCharBytes();
      }
      /**
       * <code>string char = 1;</code>
       * @param value The char to set.
       * @return This builder for chaining.
       */
      public Builder setChar(
          java.lang.String value) {
        copyOnWrite();
        // After the copy, a null value fails with NullPointerException inside the message's
        // setter.
        instance.setChar(value);
        return this;
      }
      /**
       * <code>string char = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearChar() {
        copyOnWrite();
        // Resets char on the builder's copy only.
        instance.clearChar();
        return this;
      }
      /**
       * <code>string char = 1;</code>
       * @param value The bytes for char to set.
       * @return This builder for chaining.
       */
      public Builder setCharBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // UTF-8 checking happens inside the message's setCharBytes.
        instance.setCharBytes(value);
        return this;
      }

      /**
       * <code>string status = 2;</code>
       * @return The status.
       */
      @java.lang.Override
      public java.lang.String getStatus() {
        return instance.getStatus();
      }
      /**
       * <code>string status = 2;</code>
       * @return The bytes for status.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getStatusBytes() {
        return instance.getStatusBytes();
      }
      /**
       * <code>string status = 2;</code>
       * @param value The status to set.
       * @return This builder for chaining.
       */
      public Builder setStatus(
          java.lang.String value) {
        copyOnWrite();
        // Copy first, then set status; null is rejected by the message's setter.
        instance.setStatus(value);
        return this;
      }
      /**
       * <code>string status = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearStatus() {
        copyOnWrite();
        // Clears status to empty on the copy.
        instance.clearStatus();
        return this;
      }
      /**
       * <code>string status = 2;</code>
       * @param value The bytes for status to set.
       * @return This builder for chaining.
       */
      public Builder setStatusBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        // Rejects invalid UTF-8 after the copy.
        instance.setStatusBytes(value);
        return this;
      }

      /**
       * <code>int32 answer_index = 3;</code>
       * @return The answerIndex.
       */
      @java.lang.Override
      public int getAnswerIndex() {
        return instance.getAnswerIndex();
      }
      /**
       * <code>int32 answer_index = 3;</code>
       * @param value The answerIndex to set.
       * @return This builder for chaining.
       */
      public Builder setAnswerIndex(int value) {
        copyOnWrite();
        // Stores any int, including negatives.
        instance.setAnswerIndex(value);
        return this;
      }
      /**
       * <code>int32 answer_index = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearAnswerIndex() {
        copyOnWrite();
        // Resets answer_index to 0 on the copy.
        instance.clearAnswerIndex();
        return this;
      }

      /**
       * <code>int32 prop_index = 4;</code>
       * @return The propIndex.
       */
      @java.lang.Override
      public int getPropIndex() {
        return instance.getPropIndex();
      }
      /**
       * <code>int32 prop_index = 4;</code>
       * @param value The propIndex to set.
       * @return This builder for chaining.
       */
      public Builder setPropIndex(int value) {
        copyOnWrite();
        // Stores any int for prop_index.
        instance.setPropIndex(value);
        return this;
      }
      /**
       * <code>int32 prop_index = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearPropIndex() {
        copyOnWrite();
        // Resets prop_index to 0.
        instance.clearPropIndex();
        return this;
      }

      /**
       * <code>bool useful = 5;</code>
       * @return The useful.
       */
      @java.lang.Override
      public boolean getUseful() {
        return instance.getUseful();
      }
      /**
       * <code>bool useful = 5;</code>
       * @param value The useful to set.
       * @return This builder for chaining.
       */
      public Builder setUseful(boolean value) {
        copyOnWrite();
        // Sets the useful flag on the copy.
        instance.setUseful(value);
        return this;
      }
      /**
       * <code>bool useful = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearUseful() {
        copyOnWrite();
        // Resets useful to false.
        instance.clearUseful();
        return this;
      }

      /**
       * <code>bool null = 6;</code>
       * @return The null.
       */
      @java.lang.Override
      public boolean getNull() {
        return instance.getNull();
      }
      /**
       * <code>bool null = 6;</code>
       * @param value The null to set.
       * @return This builder for chaining.
       */
      public Builder setNull(boolean value) {
        copyOnWrite();
        // Sets the null flag on the copy.
        instance.setNull(value);
        return this;
      }
      /**
       * <code>bool null = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearNull() {
        copyOnWrite();
        // Resets the null flag to false.
        instance.clearNull();
        return this;
      }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Single dispatch point through which the runtime creates, freezes, merges and parses
      // Letters; unlisted operations throw at the end.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // A fresh Letter with empty strings and zero or false scalars.
          return new Letter();
        }
        case IS_INITIALIZED: {
          // Nothing is required, so the case returns without checking fields.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Letter has no lists or sub-messages, so there is nothing to freeze.
          return null;
        }
        case NEW_BUILDER: {
          // New Builder over DEFAULT_INSTANCE.
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor =
              (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          Letter other = (Letter) arg1;
          // Each field goes to the visitor with a flag saying whether it differs from its default;
          // under the merge visitor only other's non-empty strings replace this Letter's.
          char_ = visitor.visitString(!char_.isEmpty(), char_,
              !other.char_.isEmpty(), other.char_);
          status_ = visitor.visitString(!status_.isEmpty(), status_,
              !other.status_.isEmpty(), other.status_);
          // visitInt treats 0 as absent, so merging an answer_index of 0 cannot reset a non-zero
          // index; clearAnswerIndex is the way to do that.
          answerIndex_ = visitor.visitInt(answerIndex_ != 0, answerIndex_,
              other.answerIndex_ != 0, other.answerIndex_);
          propIndex_ = visitor.visitInt(propIndex_ != 0, propIndex_,
              other.propIndex_ != 0, other.propIndex_);
          // A false useful in other leaves this flag unchanged in a merge; only true is carried
          // over.
          useful_ = visitor.visitBoolean(useful_ != false, useful_,
              other.useful_ != false, other.useful_);
          null_ = visitor.visitBoolean(null_ != false, null_,
              other.null_ != false, other.null_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Unlike Answer, this case does not read arg1: Letter has no sub-messages that would
          // need an extension registry.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              // Tag 0 ends the loop at end of input.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 10: {
                  // Tag 10 is field 1; malformed UTF-8 throws instead of being stored.
                  char_ = input.readStringRequireUtf8();
                  break;
                }
                case 18: {
                  // Tag 18 is field 2, read under the same UTF-8 rule.
                  status_ = input.readStringRequireUtf8();
                  break;
                }
                case 24: {
                  // Tag 24 reads answer_index; a later occurrence overwrites an earlier one.
                  answerIndex_ = input.readInt32();
                  break;
                }
                case 32: {
                  // Tag 32 reads prop_index.
                  propIndex_ = input.readInt32();
                  break;
                }
                case 40: {
                  // Tag 40 reads useful; any non-zero varint is true.
                  useful_ = input.readBool();
                  break;
                }
                case 48: {
                  // Tag 48 reads null.
                  null_ = input.readBool();
                  break;
                }
                default: {
                  // Unknown fields are skipped and not kept; an end-group tag also stops the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wraps parse errors in a RuntimeException, attaching the partly read Letter.
            throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Converts other IOExceptions to InvalidProtocolBufferException before wrapping.
            throw new java.lang.RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // Returned directly for the query and also after a stream merge completes.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Lazily creates one shared parser: an unlocked volatile read, then a second check under
          // the Letter.class lock before publishing.
          com.google.protobuf.Parser<Letter> parser = PARSER;
          if (parser == null) {
            synchronized (Letter.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Letter>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
      }
      // Reached for any operation without a case above.
      throw new UnsupportedOperationException();
    }


    /**
     * Shared immutable Letter used as prototype and default value.
     */
    private static final Letter DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Letter();
      // Freezing the default means builders must copy before changing anything.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Letter getDefaultInstance() {
      // Always returns the same instance; clearChar and clearStatus read their empty defaults from
      // it.
      return DEFAULT_INSTANCE;
    }

    /**
     * Null until GET_PARSER first runs; volatile for safe publication across threads.
     */
    private static volatile com.google.protobuf.Parser<Letter> PARSER;

    public static com.google.protobuf.Parser<Letter> parser() {
      // Returns the parser held in PARSER, creating it on first use.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only methods shared by Letter and Letter.Builder, so readers can take either.
   */
  public interface LetterOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string char = 1;</code>
     * @return The char.
     */
    java.lang.String getChar();
    /**
     * <code>string char = 1;</code>
     * @return The bytes for char.
     */
    com.google.protobuf.ByteString
        getCharBytes();

    /**
     * <code>string status = 2;</code>
     * @return The status.
     */
    java.lang.String getStatus();
    /**
     * <code>string status = 2;</code>
     * @return The bytes for status.
     */
    com.google.protobuf.ByteString
        getStatusBytes();

    /**
     * <code>int32 answer_index = 3;</code>
     * @return The answerIndex.
     */
    int getAnswerIndex();

    /**
     * <code>int32 prop_index = 4;</code>
     * @return The propIndex.
     */
    int getPropIndex();

    /**
     * <code>bool useful = 5;</code>
     * @return The useful.
     */
    boolean getUseful();

    /**
     * <code>bool null = 6;</code>
     * @return The null.
     */
    boolean getNull();
  }
  /**
   * Protobuf type {@code Theme}
   */
  public static final class Theme extends
      com.google.protobuf.GeneratedMessageLite<
          Theme, Theme.Builder> implements
      ThemeOrBuilder {
    /**
     * A Theme holds theme and level ids, an achieved flag, an int32 percentage, a repeated int64
     * answer_ids list and indexInLevel. The list is a primitive LongList, so ids are stored
     * unboxed and read with getLong. Field numbers run 1 to 5 and then 7; no case here reads or
     * writes number 6, so a field 6 in the input is skipped as unknown.
     */
    private Theme() {
      answerIds_ = emptyLongList();
    }
    private int bitField0_;
    /**
     * Tag 8 (1 << 3 | 0) for theme_id.
     */
    public static final int THEME_ID_FIELD_NUMBER = 1;
    /**
     * Zero doubles as unset: a theme id of 0 is never written.
     */
    private long themeId_;
    /**
     * <code>int64 theme_id = 1;</code>
     * @return The themeId.
     */
    @java.lang.Override
    public long getThemeId() {
      return themeId_;
    }
    /**
     * <code>int64 theme_id = 1;</code>
     * @param value The themeId to set.
     */
    private void setThemeId(long value) {
      
      themeId_ = value;
    }
    /**
     * <code>int64 theme_id = 1;</code>
     */
    private void clearThemeId() {
      
      themeId_ = 0L;
    }

    /**
     * Tag 16 for Theme's achieved flag; the constant has the same value as Answer's but belongs to
     * a different message.
     */
    public static final int ACHIEVED_FIELD_NUMBER = 2;
    private boolean achieved_;
    /**
     * <code>bool achieved = 2;</code>
     * @return The achieved.
     */
    @java.lang.Override
    public boolean getAchieved() {
      return achieved_;
    }
    /**
     * <code>bool achieved = 2;</code>
     * @param value The achieved to set.
     */
    private void setAchieved(boolean value) {
      
      achieved_ = value;
    }
    /**
     * <code>bool achieved = 2;</code>
     */
    private void clearAchieved() {
      
      achieved_ = false;
    }

    /**
     * Tag 24 for percentage.
     */
    public static final int PERCENTAGE_FIELD_NUMBER = 3;
    /**
     * A plain int32; nothing here limits it to 0 through 100, and a negative value is stored and
     * written like any other.
     */
    private int percentage_;
    /**
     * <code>int32 percentage = 3;</code>
     * @return The percentage.
     */
    @java.lang.Override
    public int getPercentage() {
      return percentage_;
    }
    /**
     * <code>int32 percentage = 3;</code>
     * @param value The percentage to set.
     */
    private void setPercentage(int value) {
      
      // Stored as given, with no range check.
      percentage_ = value;
    }
    /**
     * <code>int32 percentage = 3;</code>
     */
    private void clearPercentage() {
      
      percentage_ = 0;
    }

    /**
     * Tag 32 for level_id.
     */
    public static final int LEVEL_ID_FIELD_NUMBER = 4;
    /**
     * int64 like themeId_; 0 is the unwritten default.
     */
    private long levelId_;
    /**
     * <code>int64 level_id = 4;</code>
     * @return The levelId.
     */
    @java.lang.Override
    public long getLevelId() {
      return levelId_;
    }
    /**
     * <code>int64 level_id = 4;</code>
     * @param value The levelId to set.
     */
    private void setLevelId(long value) {
      
      levelId_ = value;
    }
    /**
     * <code>int64 level_id = 4;</code>
     */
    private void clearLevelId() {
      
      levelId_ = 0L;
    }

    /**
     * answer_ids is written as one tag-40 varint per id, but parsing also accepts the packed
     * tag-42 form, so input from either encoding reads into the same list.
     */
    public static final int ANSWER_IDS_FIELD_NUMBER = 5;
    /**
     * Starts as the empty immutable LongList; ensureAnswerIdsIsMutable copies it before the first
     * change.
     */
    private com.google.protobuf.Internal.LongList answerIds_;
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @return A list containing the answerIds.
     */
    @java.lang.Override
    public java.util.List<java.lang.Long>
        getAnswerIdsList() {
      // The LongList itself seen as List<Long>: get boxes each value, while getAnswerIds(int)
      // returns the primitive without boxing.
      return answerIds_;
    }
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @return The count of answerIds.
     */
    @java.lang.Override
    public int getAnswerIdsCount() {
      // Zero ids means writeTo emits no field 5.
      return answerIds_.size();
    }
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @param index The index of the element to return.
     * @return The answerIds at the given index.
     */
    @java.lang.Override
    public long getAnswerIds(int index) {
      // getLong reads the primitive directly; an index outside the list throws
      // IndexOutOfBoundsException.
      return answerIds_.getLong(index);
    }
    private void ensureAnswerIdsIsMutable() {
      // Copies only a frozen list, so a run of adds in one builder session copies once.
      com.google.protobuf.Internal.LongList tmp = answerIds_;
      if (!tmp.isModifiable()) {
        // The copy holds the same long values in a new modifiable list, leaving the frozen one
        // unchanged.
        answerIds_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @param index The index to set the value at.
     * @param value The answerIds to set.
     */
    private void setAnswerIds(
        int index, long value) {
      ensureAnswerIdsIsMutable();
      // Replaces an existing id; the index must already exist.
      answerIds_.setLong(index, value);
    }
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @param value The answerIds to add.
     */
    private void addAnswerIds(long value) {
      ensureAnswerIdsIsMutable();
      // Appends one id; duplicates are allowed and kept.
      answerIds_.addLong(value);
    }
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @param values The answerIds to add.
     */
    private void addAllAnswerIds(
        java.lang.Iterable<? extends java.lang.Long> values) {
      ensureAnswerIdsIsMutable();
      // Appends every value in iteration order after the existing ids.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, answerIds_);
    }
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     */
    private void clearAnswerIds() {
      // Swaps in the empty immutable list instead of clearing in place.
      answerIds_ = emptyLongList();
    }

    /**
     * Field 7 gives tag 56 (7 << 3 | 0).
     */
    public static final int INDEXINLEVEL_FIELD_NUMBER = 7;
    /**
     * int32 with 0 as the unwritten default.
     */
    private int indexInLevel_;
    /**
     * <code>int32 indexInLevel = 7;</code>
     * @return The indexInLevel.
     */
    @java.lang.Override
    public int getIndexInLevel() {
      return indexInLevel_;
    }
    /**
     * <code>int32 indexInLevel = 7;</code>
     * @param value The indexInLevel to set.
     */
    private void setIndexInLevel(int value) {
      
      // Stored as given.
      indexInLevel_ = value;
    }
    /**
     * <code>int32 indexInLevel = 7;</code>
     */
    private void clearIndexInLevel() {
      
      // Reset to 0, so field 7 is dropped from the output.
      indexInLevel_ = 0;
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Example: themeId 2 and achieved true write 2 bytes each; percentage 0 and levelId 0 write
      // nothing.
      if (themeId_ != 0L) {
        output.writeInt64(1, themeId_);
      }
      if (achieved_ != false) {
        output.writeBool(2, achieved_);
      }
      if (percentage_ != 0) {
        output.writeInt32(3, percentage_);
      }
      if (levelId_ != 0L) {
        output.writeInt64(4, levelId_);
      }
      // Each id gets its own tag 40 followed by its varint; this loop does not write the packed
      // form.
      for (int i = 0; i < answerIds_.size(); i++) {
        output.writeInt64(5, answerIds_.getLong(i));
      }
      if (indexInLevel_ != 0) {
        // indexInLevel comes after answer_ids, keeping number order 5 then 7.
        output.writeInt32(7, indexInLevel_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Cached after the first computation; -1 means not yet computed.
      if (size != -1) return size;

      size = 0;
      if (themeId_ != 0L) {
        // themeId 2 adds 2 bytes: one tag, one value.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, themeId_);
      }
      if (achieved_ != false) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, achieved_);
      }
      if (percentage_ != 0) {
        // percentage 50 adds 2 bytes; -1 would add 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, percentage_);
      }
      if (levelId_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, levelId_);
      }
      {
        // Sums the varint sizes of the ids without tags, then adds one tag byte per id. Example:
        // ids 1 and 300 give dataSize 1 + 2 = 3, plus 2 tag bytes, adding 5.
        int dataSize = 0;
        for (int i = 0; i < answerIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeInt64SizeNoTag(answerIds_.getLong(i));
        }
        size += dataSize;
        // The multiplier 1 is the size of tag 40, which fits in one byte; it matches the unpacked
        // per-id loop in writeTo.
        size += 1 * getAnswerIdsList().size();
      }
      if (indexInLevel_ != 0) {
        // indexInLevel 3 adds 2 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(7, indexInLevel_);
      }
      // Cached for later calls; writeTo and this method must describe the same fields.
      memoizedSerializedSize = size;
      return size;
    }

    public static Theme parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Delegates to the runtime with DEFAULT_INSTANCE as prototype.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Theme parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is accepted but Theme's stream merge never reads it.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Theme parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Byte-array input, same path.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Theme parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Theme parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Whole stream read as one Theme.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Theme parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Theme parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length then one Theme of that size; null when the stream is already at its
      // end.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Theme parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Theme parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Parses from the caller's CodedInputStream.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Theme parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Builder over the shared immutable default Theme.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Theme prototype) {
      // Copies prototype's non-default scalars and all its ids into a fresh builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Theme}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Theme, Builder> implements
        ThemeOrBuilder {
      // Construct using com.lanrevio.ninetyfour.percent.save.model.proto.GameData.Theme.newBuilder()
      private Builder() {
        // The Builder's working Theme starts as DEFAULT_INSTANCE; every mutator calls copyOnWrite
        // first so the default and built Themes stay unchanged.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>int64 theme_id = 1;</code>
       * @return The themeId.
       */
      @java.lang.Override
      public long getThemeId() {
        // Reads the working instance's theme id.
        return instance.getThemeId();
      }
      /**
       * <code>int64 theme_id = 1;</code>
       * @param value The themeId to set.
       * @return This builder for chaining.
       */
      public Builder setThemeId(long value) {
        copyOnWrite();
        // Copy first, then set the theme id.
        instance.setThemeId(value);
        return this;
      }
      /**
       * <code>int64 theme_id = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearThemeId() {
        copyOnWrite();
        // Resets theme_id to 0 on the copy.
        instance.clearThemeId();
        return this;
      }

      /**
       * <code>bool achieved = 2;</code>
       * @return The achieved.
       */
      @java.lang.Override
      public boolean getAchieved() {
        return instance.getAchieved();
      }
      /**
       * <code>bool achieved = 2;</code>
       * @param value The achieved to set.
       * @return This builder for chaining.
       */
      public Builder setAchieved(boolean value) {
        copyOnWrite();
        // Sets achieved on the copy.
        instance.setAchieved(value);
        return this;
      }
      /**
       * <code>bool achieved = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearAchieved() {
        copyOnWrite();
        instance.clearAchieved();
        return this;
      }

      /**
       * <code>int32 percentage = 3;</code>
       * @return The percentage.
       */
      @java.lang.Override
      public int getPercentage() {
        return instance.getPercentage();
      }
      /**
       * <code>int32 percentage = 3;</code>
       * @param value The percentage to set.
       * @return This builder for chaining.
       */
      public Builder setPercentage(int value) {
        copyOnWrite();
        // No range check: any int, negatives and values over 100 included, is stored.
        instance.setPercentage(value);
        return this;
      }
      /**
       * <code>int32 percentage = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearPercentage() {
        copyOnWrite();
        // Resets percentage to 0.
        instance.clearPercentage();
        return this;
      }

      /**
       * <code>int64 level_id = 4;</code>
       * @return The levelId.
       */
      @java.lang.Override
      public long getLevelId() {
        return instance.getLevelId();
      }
      /**
       * <code>int64 level_id = 4;</code>
       * @param value The levelId to set.
       * @return This builder for chaining.
       */
      public Builder setLevelId(long value) {
        copyOnWrite();
        // Sets level_id on the copy.
        instance.setLevelId(value);
        return this;
      }
      /**
       * <code>int64 level_id = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearLevelId() {
        copyOnWrite();
        // Resets level_id to 0.
        instance.clearLevelId();
        return this;
      }

      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @return A list containing the answerIds.
       */
      @java.lang.Override
      public java.util.List<java.lang.Long>
          getAnswerIdsList() {
        // Unmodifiable view over the working LongList; changes must go through the builder's
        // methods so copyOnWrite runs.
        return java.util.Collections.unmodifiableList(
            instance.getAnswerIdsList());
      }
      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @return The count of answerIds.
       */
      @java.lang.Override
      public int getAnswerIdsCount() {
        // Count of ids in the working instance.
        return instance.getAnswerIdsCount();
      }
      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @param index The index of the element to return.
       * @return The answerIds at the given index.
       */
      @java.lang.Override
      public long getAnswerIds(int index) {
        // Primitive read of one id; the index must be inside the list.
        return instance.getAnswerIds(index);
      }
      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @param value The answerIds to set.
       * @return This builder for chaining.
       */
      public Builder setAnswerIds(
          int index, long value) {
        copyOnWrite();
        // Copy first, then replace the id at an existing index.
        instance.setAnswerIds(index, value);
        return this;
      }
      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @param value The answerIds to add.
       * @return This builder for chaining.
       */
      public Builder addAnswerIds(long value) {
        copyOnWrite();
        // Copy first, then append one id.
        instance.addAnswerIds(value);
        return this;
      }
      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @param values The answerIds to add.
       * @return This builder for chaining.
       */
      public Builder addAllAnswerIds(
          java.lang.Iterable<? extends java.lang.Long> values) {
        copyOnWrite();
        // Copy first, then append all values in order.
        instance.addAllAnswerIds(values);
        return this;
      }
      /**
       * <code>repeated int64 answer_ids = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearAnswerIds() {
        copyOnWrite();
        // Replaces the working list with the empty immutable one.
        instance.clearAnswerIds();
        return this;
      }

      /**
       * <code>int32 indexInLevel = 7;</code>
       * @return The indexInLevel.
       */
      @java.lang.Override
      public int getIndexInLevel() {
        return instance.getIndexInLevel();
      }
      /**
       * <code>int32 indexInLevel = 7;</code>
       * @param value The indexInLevel to set.
       * @return This builder for chaining.
       */
      public Builder setIndexInLevel(int value) {
        copyOnWrite();
        // Sets indexInLevel on the copy.
        instance.setIndexInLevel(value);
        return this;
      }
      /**
       * <code>int32 indexInLevel = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearIndexInLevel() {
        copyOnWrite();
        // Resets indexInLevel to 0.
        instance.clearIndexInLevel();
        return this;
      }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Dispatch point the runtime uses for every reflective operation on Theme; unlisted
      // operations throw at the end.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh Theme with zero scalars and the empty id list.
          return new Theme();
        }
        case IS_INITIALIZED: {
          // No required fields, so nothing is checked.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the LongList; Theme's other fields are scalars and need no step.
          answerIds_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          // New Builder over DEFAULT_INSTANCE.
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor =
              (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          Theme other = (Theme) arg1;
          // The visit order differs from field order, with levelId before achieved, but each field
          // is assigned independently, so the order does not affect the result.
          themeId_ = visitor.visitLong(themeId_ != 0L, themeId_,
              other.themeId_ != 0L, other.themeId_);
          levelId_ = visitor.visitLong(levelId_ != 0L, levelId_,
              other.levelId_ != 0L, other.levelId_);
          achieved_ = visitor.visitBoolean(achieved_ != false, achieved_,
              other.achieved_ != false, other.achieved_);
          // Under the merge visitor a percentage of 0 in other leaves this one unchanged; a
          // non-zero value replaces it.
          percentage_ = visitor.visitInt(percentage_ != 0, percentage_,
              other.percentage_ != 0, other.percentage_);
          // A merge appends other's ids after these; duplicates are not removed, so merging [1, 2]
          // into [2] gives [2, 1, 2].
          answerIds_ = visitor.visitLongList(answerIds_, other.answerIds_);
          indexInLevel_ = visitor.visitInt(indexInLevel_ != 0, indexInLevel_,
              other.indexInLevel_ != 0, other.indexInLevel_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Unlike Answer and Save, Theme does not read arg1: it has no nested messages needing a
          // registry.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              // readTag returns 0 at end of input, ending the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  // Tag 8, theme_id; a later occurrence overwrites an earlier one.
                  themeId_ = input.readInt64();
                  break;
                }
                case 16: {
                  // Tag 16, achieved.
                  achieved_ = input.readBool();
                  break;
                }
                case 24: {
                  // Tag 24, percentage, read as a sign-extended int32.
                  percentage_ = input.readInt32();
                  break;
                }
                case 32: {
                  // Tag 32, level_id.
                  levelId_ = input.readInt64();
                  break;
                }
                case 40: {
                  // Tag 40 is one unpacked id; the list is copied once if frozen and then appended
                  // to.
                  if (!answerIds_.isModifiable()) {
                    answerIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(answerIds_);
                  }
                  answerIds_.addLong(input.readInt64());
                  break;
                }
                // Tag 42 is field 5 with wire type 2: a varint byte count followed by back-to-back
                // varint ids. Example: a count of 3 covering the varints for 1 and 300 appends two
                // ids.
                case 42: {
                  // packed encoding of answer_ids
                  int limit = input.pushLimit(input.readRawVarint32());
                  // Copies a frozen list only when the packed run holds at least one byte, so an
                  // empty packed entry leaves the list untouched.
                  if (!answerIds_.isModifiable() && input.getBytesUntilLimit() > 0) {
                    answerIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(answerIds_);
                  }
                  // Reads ids until the pushed limit is reached; an id cut off by the limit makes
                  // readInt64 throw.
                  while (input.getBytesUntilLimit() > 0) {
                    answerIds_.addLong(input.readInt64());
                  }
                  // Restores the outer limit saved by pushLimit so the fields after the packed run
                  // are read normally.
                  input.popLimit(limit);
                  break;
                }
                case 56: {
                  // Tag 56 is field 7, indexInLevel.
                  indexInLevel_ = input.readInt32();
                  break;
                }
                default: {
                  // Unknown fields, field 6 included, are skipped and not kept.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wraps the parse error with the partly read Theme attached.
            throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other IOExceptions become InvalidProtocolBufferException first.
            throw new java.lang.RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // Returned for the query and after a completed stream merge.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation of the single shared parser under the Theme.class lock.
          com.google.protobuf.Parser<Theme> parser = PARSER;
          if (parser == null) {
            synchronized (Theme.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Theme>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
      }
      // Reached only for an unlisted operation.
      throw new UnsupportedOperationException();
    }


    /**
     * Shared immutable prototype Theme.
     */
    private static final Theme DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Theme();
      // Freezes the default's empty id list so it can be shared.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Theme getDefaultInstance() {
      // Always the same instance.
      return DEFAULT_INSTANCE;
    }

    /**
     * Null until first requested; volatile so every thread sees a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<Theme> PARSER;

    public static com.google.protobuf.Parser<Theme> parser() {
      // Returns the lazily created parser through GET_PARSER.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only methods implemented by both Theme and Theme.Builder.
   */
  public interface ThemeOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>int64 theme_id = 1;</code>
     * @return The themeId.
     */
    long getThemeId();

    /**
     * <code>bool achieved = 2;</code>
     * @return The achieved.
     */
    boolean getAchieved();

    /**
     * <code>int32 percentage = 3;</code>
     * @return The percentage.
     */
    int getPercentage();

    /**
     * <code>int64 level_id = 4;</code>
     * @return The levelId.
     */
    long getLevelId();

    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @return A list containing the answerIds.
     */
    java.util.List<java.lang.Long> getAnswerIdsList();
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @return The count of answerIds.
     */
    int getAnswerIdsCount();
    /**
     * <code>repeated int64 answer_ids = 5;</code>
     * @param index The index of the element to return.
     * @return The answerIds at the given index.
     */
    long getAnswerIds(int index);

    /**
     * <code>int32 indexInLevel = 7;</code>
     * @return The indexInLevel.
     */
    int getIndexInLevel();
  }
  /**
   * Protobuf type {@code Progression}
   */
  public static final class Progression extends
      com.google.protobuf.GeneratedMessageLite<
          Progression, Progression.Builder> implements
      ProgressionOrBuilder {
    /**
     * A Progression holds four scalar counters, stars, max_level, answers_count and jokers_count,
     * with no strings, lists or nested messages, so the constructor has nothing to set and every
     * field starts at zero.
     */
    private Progression() {
    }
    /**
     * Tag 8 (1 << 3 | 0) for stars.
     */
    public static final int STARS_FIELD_NUMBER = 1;
    /**
     * int64; 0 is the unwritten default.
     */
    private long stars_;
    /**
     * <code>int64 stars = 1;</code>
     * @return The stars.
     */
    @java.lang.Override
    public long getStars() {
      return stars_;
    }
    /**
     * <code>int64 stars = 1;</code>
     * @param value The stars to set.
     */
    private void setStars(long value) {
      
      // Stored as given; nothing here prevents negative values.
      stars_ = value;
    }
    /**
     * <code>int64 stars = 1;</code>
     */
    private void clearStars() {
      
      stars_ = 0L;
    }

    /**
     * Tag 16 for max_level, an int32.
     */
    public static final int MAX_LEVEL_FIELD_NUMBER = 2;
    /**
     * Any int is accepted, including negatives.
     */
    private int maxLevel_;
    /**
     * <code>int32 max_level = 2;</code>
     * @return The maxLevel.
     */
    @java.lang.Override
    public int getMaxLevel() {
      return maxLevel_;
    }
    /**
     * <code>int32 max_level = 2;</code>
     * @param value The maxLevel to set.
     */
    private void setMaxLevel(int value) {
      
      maxLevel_ = value;
    }
    /**
     * <code>int32 max_level = 2;</code>
     */
    private void clearMaxLevel() {
      
      maxLevel_ = 0;
    }

    /**
     * Tag 24 for answers_count.
     */
    public static final int ANSWERS_COUNT_FIELD_NUMBER = 3;
    /**
     * int64 counter with 0 as default.
     */
    private long answersCount_;
    /**
     * <code>int64 answers_count = 3;</code>
     * @return The answersCount.
     */
    @java.lang.Override
    public long getAnswersCount() {
      return answersCount_;
    }
    /**
     * <code>int64 answers_count = 3;</code>
     * @param value The answersCount to set.
     */
    private void setAnswersCount(long value) {
      
      answersCount_ = value;
    }
    /**
     * <code>int64 answers_count = 3;</code>
     */
    private void clearAnswersCount() {
      
      answersCount_ = 0L;
    }

    /**
     * Tag 32 for jokers_count.
     */
    public static final int JOKERS_COUNT_FIELD_NUMBER = 4;
    /**
     * int64 counter with 0 as default.
     */
    private long jokersCount_;
    /**
     * <code>int64 jokers_count = 4;</code>
     * @return The jokersCount.
     */
    @java.lang.Override
    public long getJokersCount() {
      return jokersCount_;
    }
    /**
     * <code>int64 jokers_count = 4;</code>
     * @param value The jokersCount to set.
     */
    private void setJokersCount(long value) {
      
      jokersCount_ = value;
    }
    /**
     * <code>int64 jokers_count = 4;</code>
     */
    private void clearJokersCount() {
      
      jokersCount_ = 0L;
    }

    /**
     * A Progression with all four fields at zero writes no bytes; a Save holding one still writes
     * tag 26 and a zero length for it, because Save checks for null rather than for content.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (stars_ != 0L) {
        // stars 1000 writes tag 8 and a 2-byte varint.
        output.writeInt64(1, stars_);
      }
      if (maxLevel_ != 0) {
        output.writeInt32(2, maxLevel_);
      }
      if (answersCount_ != 0L) {
        output.writeInt64(3, answersCount_);
      }
      if (jokersCount_ != 0L) {
        output.writeInt64(4, jokersCount_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Cached after the first computation; -1 marks it as not yet computed.
      if (size != -1) return size;

      size = 0;
      if (stars_ != 0L) {
        // stars 1000 adds 1 tag byte plus 2 varint bytes, 3 in all.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, stars_);
      }
      if (maxLevel_ != 0) {
        // max_level 5 adds 2; -1 adds 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, maxLevel_);
      }
      if (answersCount_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, answersCount_);
      }
      if (jokersCount_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, jokersCount_);
      }
      // Cached value, also used by Save for this message's length prefix.
      memoizedSerializedSize = size;
      return size;
    }

    public static Progression parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Delegates to the runtime with DEFAULT_INSTANCE as prototype.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Progression parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is accepted but Progression's stream merge never reads it.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Progression parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Byte-array input, same path.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Progression parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Progression parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads the whole stream as one Progression.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Progression parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Progression parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Length-prefixed read; null when the stream is already at its end.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Progression parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Progression parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Parses from the caller's CodedInputStream.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Progression parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Builder over the immutable default.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Progression prototype) {
      // Copies prototype's non-zero fields into a fresh builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Progression}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Progression, Builder> implements
        ProgressionOrBuilder {
      // Construct using com.lanrevio.ninetyfour.percent.save.model.proto.GameData.Progression.newBuilder()
      private Builder() {
        // Working Progression starts as DEFAULT_INSTANCE; each setter calls copyOnWrite before
        // changing it.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>int64 stars = 1;</code>
       * @return The stars.
       */
      @java.lang.Override
      public long getStars() {
        // Reads stars from the working instance.
        return instance.getStars();
      }
      /**
       * <code>int64 stars = 1;</code>
       * @param value The stars to set.
       * @return This builder for chaining.
       */
      public Builder setStars(long value) {
        copyOnWrite();
        // Copy first, then set stars.
        instance.setStars(value);
        return this;
      }
      /**
       * <code>int64 stars = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearStars() {
        copyOnWrite();
        // Resets stars to 0 on the copy.
        instance.clearStars();
        return this;
      }

      /**
       * <code>int32 max_level = 2;</code>
       * @return The maxLevel.
       */
      @java.lang.Override
      public int getMaxLevel() {
        return instance.getMaxLevel();
      }
      /**
       * <code>int32 max_level = 2;</code>
       * @param value The maxLevel to set.
       * @return This builder for chaining.
       */
      public Builder setMaxLevel(int value) {
        copyOnWrite();
        // Copy first, then set max_level.
        instance.setMaxLevel(value);
        return this;
      }
      /**
       * <code>int32 max_level = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearMaxLevel() {
        copyOnWrite();
        // Resets max_level to 0.
        instance.clearMaxLevel();
        return this;
      }

      /**
       * <code>int64 answers_count = 3;</code>
       * @return The answersCount.
       */
      @java.lang.Override
      public long getAnswersCount() {
        return instance.getAnswersCount();
      }
      /**
       * <code>int64 answers_count = 3;</code>
       * @param value The answersCount to set.
       * @return This builder for chaining.
       */
      public Builder setAnswersCount(long value) {
        copyOnWrite();
        // Copy first, then set answers_count.
        instance.setAnswersCount(value);
        return this;
      }
      /**
       * <code>int64 answers_count = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearAnswersCount() {
        copyOnWrite();
        // Resets answers_count to 0.
        instance.clearAnswersCount();
        return this;
      }

      /**
       * <code>int64 jokers_count = 4;</code>
       * @return The jokersCount.
       */
      @java.lang.Override
      public long getJokersCount() {
        return instance.getJokersCount();
      }
      /**
       * <code>int64 jokers_count = 4;</code>
       * @param value The jokersCount to set.
       * @return This builder for chaining.
       */
      public Builder setJokersCount(long value) {
        copyOnWrite();
        // Copy first, then set jokers_count.
        instance.setJokersCount(value);
        return this;
      }
      /**
       * <code>int64 jokers_count = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearJokersCount() {
        copyOnWrite();
        // Resets jokers_count to 0.
        instance.clearJokersCount();
        return this;
      }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Dispatch for every reflective operation on Progression; unlisted operations throw at the
      // end.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh Progression with all counters at zero.
          return new Progression();
        }
        case IS_INITIALIZED: {
          // No required fields, so nothing is checked.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Only scalars, so there is nothing to freeze.
          return null;
        }
        case NEW_BUILDER: {
          // New Builder over DEFAULT_INSTANCE.
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor =
              (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          Progression other = (Progression) arg1;
          // Merging replaces rather than adds: merging stars 5 into stars 10 gives 5, while
          // merging stars 0 leaves 10 in place.
          stars_ = visitor.visitLong(stars_ != 0L, stars_,
              other.stars_ != 0L, other.stars_);
          // A max_level of 0 in other counts as absent and leaves this value as it is.
          maxLevel_ = visitor.visitInt(maxLevel_ != 0, maxLevel_,
              other.maxLevel_ != 0, other.maxLevel_);
          // Same replace-if-non-zero rule for answers_count.
          answersCount_ = visitor.visitLong(answersCount_ != 0L, answersCount_,
              other.answersCount_ != 0L, other.answersCount_);
          // Same rule for jokers_count.
          jokersCount_ = visitor.visitLong(jokersCount_ != 0L, jokersCount_,
              other.jokersCount_ != 0L, other.jokersCount_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          // No sub-messages, so arg1 is not read.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              // Tag 0 ends the loop at end of input.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  // Tag 8, stars; if it appears twice in the input, the later value wins.
                  stars_ = input.readInt64();
                  break;
                }
                case 16: {
                  // Tag 16, max_level as an int32.
                  maxLevel_ = input.readInt32();
                  break;
                }
                case 24: {
                  // Tag 24, answers_count.
                  answersCount_ = input.readInt64();
                  break;
                }
                case 32: {
                  // Tag 32, jokers_count.
                  jokersCount_ = input.readInt64();
                  break;
                }
                default: {
                  // Unknown fields are skipped and not kept; an end-group tag also ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wraps the parse error with the partly read Progression attached.
            throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other IOExceptions become InvalidProtocolBufferException before wrapping.
            throw new java.lang.RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // Returned for the query and after a completed stream merge.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Lazily creates one shared parser, rechecking PARSER under the Progression.class lock
          // before publishing it.
          com.google.protobuf.Parser<Progression> parser = PARSER;
          if (parser == null) {
            synchronized (Progression.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Progression>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
      }
      // Reached only for an unlisted operation.
      throw new UnsupportedOperationException();
    }


    /**
     * Shared immutable Progression; Save.getProgression returns it when no progression is set.
     */
    private static final Progression DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Progression();
      // Frozen so it can be shared safely as a default value.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Progression getDefaultInstance() {
      // Always the same instance, which mergeProgression compares by reference.
      return DEFAULT_INSTANCE;
    }

    /**
     * Null until first requested; volatile for cross-thread visibility.
     */
    private static volatile com.google.protobuf.Parser<Progression> PARSER;

    public static com.google.protobuf.Parser<Progression> parser() {
      // Returns the lazily created parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by Progression and Progression.Builder.
   */
  public interface ProgressionOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>int64 stars = 1;</code>
     * @return The stars.
     */
    long getStars();

    /**
     * <code>int32 max_level = 2;</code>
     * @return The maxLevel.
     */
    int getMaxLevel();

    /**
     * <code>int64 answers_count = 3;</code>
     * @return The answersCount.
     */
    long getAnswersCount();

    /**
     * <code>int64 jokers_count = 4;</code>
     * @return The jokersCount.
     */
    long getJokersCount();
  }
  /**
   * Protobuf type {@code Save}
   */
  public static final class Save extends
      com.google.protobuf.GeneratedMessageLite<
          Save, Save.Builder> implements
      SaveOrBuilder {
    /**
     * A Save is the top-level record: an int64 timestamp, int32 coins, an optional nested
     * Progression, lists of Answer and Theme messages, and an int32 progression_type. Both lists
     * start as the empty immutable list and progression_ starts null, which hasProgression reports
     * as absent.
     */
    private Save() {
      answers_ = emptyProtobufList();
      themes_ = emptyProtobufList();
    }
    private int bitField0_;
    /**
     * Tag 8 (1 << 3 | 0) for timestamp.
     */
    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    /**
     * int64; 0 is never written, so a timestamp of 0 reads back as unset.
     */
    private long timestamp_;
    /**
     * <code>int64 timestamp = 1;</code>
     * @return The timestamp.
     */
    @java.lang.Override
    public long getTimestamp() {
      return timestamp_;
    }
    /**
     * <code>int64 timestamp = 1;</code>
     * @param value The timestamp to set.
     */
    private void setTimestamp(long value) {
      
      // Stored as given, without validation.
      timestamp_ = value;
    }
    /**
     * <code>int64 timestamp = 1;</code>
     */
    private void clearTimestamp() {
      
      timestamp_ = 0L;
    }

    /**
     * Tag 16 for coins, an int32.
     */
    public static final int COINS_FIELD_NUMBER = 2;
    /**
     * A negative coin count is stored and written as an 11-byte field: one tag byte plus a
     * sign-extended 10-byte varint.
     */
    private int coins_;
    /**
     * <code>int32 coins = 2;</code>
     * @return The coins.
     */
    @java.lang.Override
    public int getCoins() {
      return coins_;
    }
    /**
     * <code>int32 coins = 2;</code>
     * @param value The coins to set.
     */
    private void setCoins(int value) {
      
      // Stored as given; nothing here keeps coins non-negative.
      coins_ = value;
    }
    /**
     * <code>int32 coins = 2;</code>
     */
    private void clearCoins() {
      
      coins_ = 0;
    }

    /**
     * Tag 26 (3 << 3 | 2): the nested Progression is length-delimited.
     */
    public static final int PROGRESSION_FIELD_NUMBER = 3;
    /**
     * The only field here with explicit presence: null means unset, which differs from a set
     * Progression whose fields are all zero.
     */
    private Progression progression_;
    /**
     * <code>Progression progression = 3;</code>
     */
    @java.lang.Override
    public boolean hasProgression() {
      // True for any non-null Progression, even one whose counters are all zero.
      return progression_ != null;
    }
    /**
     * <code>Progression progression = 3;</code>
     */
    @java.lang.Override
    public Progression getProgression() {
      // Never returns null: an unset progression reads as the shared default, so callers need
      // hasProgression to tell unset apart from all zeros.
      return progression_ == null ? Progression.getDefaultInstance() : progression_;
    }
    /**
     * <code>Progression progression = 3;</code>
     */
    private void setProgression(Progression value) {
      // getClass rejects null with NullPointerException; unsetting the field is done through
      // clearProgression.
      value.getClass();
  progression_ = value;
      
      }
    /**
     * <code>Progression progression = 3;</code>
     */
    private void setProgression(
        Progression.Builder builderForValue) {
      // Builds the given builder now; later changes to it are not seen here.
      progression_ = builderForValue.build();
      
    }
    /**
     * <code>Progression progression = 3;</code>
     */
    @SuppressWarnings({"ReferenceEquality", "UndefinedEquals"})
    private void mergeProgression(Progression value) {
      // Merges only when a real, non-default Progression is present: it is loaded into a builder,
      // value's non-zero fields overwrite, and buildPartial stores the result; otherwise value is
      // stored as is. Example: stars 10 with max_level 3, merged with stars 0 and max_level 4,
      // gives stars 10 and max_level 4.
      if (progression_ != null &&
          progression_ != Progression.getDefaultInstance()) {
        progression_ =
          Progression.newBuilder(progression_).mergeFrom(value).buildPartial();
      } else {
        // With nothing set, or only the shared default set, value is stored directly, as
        // setProgression would store it.
        progression_ = value;
      }
      
    }
    /**
     * <code>Progression progression = 3;</code>
     */
    private void clearProgression() {  progression_ = null;
      
    }

    /**
     * Tag 34 (4 << 3 | 2): each Answer is written as its own length-prefixed entry.
     */
    public static final int ANSWERS_FIELD_NUMBER = 4;
    /**
     * Starts as the empty immutable list; ensureAnswersIsMutable copies it before the first
     * change.
     */
    private com.google.protobuf.Internal.ProtobufList<Answer> answers_;
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    @java.lang.Override
    public java.util.List<Answer> getAnswersList() {
      // The backing list, not a copy; on a built Save it rejects changes.
      return answers_;
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    public java.util.List<? extends AnswerOrBuilder>
        getAnswersOrBuilderList() {
      // Same object as getAnswersList, typed for AnswerOrBuilder readers.
      return answers_;
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    @java.lang.Override
    public int getAnswersCount() {
      // Zero answers means no field 4 in the output.
      return answers_.size();
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    @java.lang.Override
    public Answer getAnswers(int index) {
      // Index bounds follow the List contract; out of range throws.
      return answers_.get(index);
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    public AnswerOrBuilder getAnswersOrBuilder(
        int index) {
      return answers_.get(index);
    }
    private void ensureAnswersIsMutable() {
      // Copies only a frozen list, once per builder session.
      com.google.protobuf.Internal.ProtobufList<Answer> tmp = answers_;
      if (!tmp.isModifiable()) {
        answers_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void setAnswers(
        int index, Answer value) {
      // A null Answer fails with NullPointerException before any copy.
      value.getClass();
  ensureAnswersIsMutable();
      // Replaces at an existing index; cannot grow the list.
      answers_.set(index, value);
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void setAnswers(
        int index, Answer.Builder builderForValue) {
      ensureAnswersIsMutable();
      // Builds the Answer now and stores the result.
      answers_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void addAnswers(Answer value) {
      value.getClass();
  ensureAnswersIsMutable();
      // Appends, keeping call order as wire order.
      answers_.add(value);
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void addAnswers(
        int index, Answer value) {
      value.getClass();
  ensureAnswersIsMutable();
      // Inserts at index; later answers shift right, and index equal to the count appends.
      answers_.add(index, value);
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void addAnswers(
        Answer.Builder builderForValue) {
      ensureAnswersIsMutable();
      // Builds and appends.
      answers_.add(builderForValue.build());
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void addAnswers(
        int index, Answer.Builder builderForValue) {
      ensureAnswersIsMutable();
      // Builds and inserts at index.
      answers_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void addAllAnswers(
        java.lang.Iterable<? extends Answer> values) {
      ensureAnswersIsMutable();
      // Appends all values in iteration order.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, answers_);
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void clearAnswers() {
      // Swaps in the empty immutable list without touching the old one.
      answers_ = emptyProtobufList();
    }
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    private void removeAnswers(int index) {
      ensureAnswersIsMutable();
      // Later answers move down one index.
      answers_.remove(index);
    }

    /**
     * Tag 42 (5 << 3 | 2) for each Theme entry.
     */
    public static final int THEMES_FIELD_NUMBER = 5;
    /**
     * Same frozen-until-copied rules as answers_.
     */
    private com.google.protobuf.Internal.ProtobufList<Theme> themes_;
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    @java.lang.Override
    public java.util.List<Theme> getThemesList() {
      // Backing list of Themes, immutable on a built Save.
      return themes_;
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    public java.util.List<? extends ThemeOrBuilder>
        getThemesOrBuilderList() {
      // Same object, typed for ThemeOrBuilder readers.
      return themes_;
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    @java.lang.Override
    public int getThemesCount() {
      // Zero themes means no field 5 in the output.
      return themes_.size();
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    @java.lang.Override
    public Theme getThemes(int index) {
      // Out-of-range index throws.
      return themes_.get(index);
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    public ThemeOrBuilder getThemesOrBuilder(
        int index) {
      return themes_.get(index);
    }
    private void ensureThemesIsMutable() {
      // Copies only when frozen, independently of answers_.
      com.google.protobuf.Internal.ProtobufList<Theme> tmp = themes_;
      if (!tmp.isModifiable()) {
        themes_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void setThemes(
        int index, Theme value) {
      // Null Theme throws NullPointerException before any copy.
      value.getClass();
  ensureThemesIsMutable();
      // Replaces at an existing index.
      themes_.set(index, value);
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void setThemes(
        int index, Theme.Builder builderForValue) {
      ensureThemesIsMutable();
      // Builds the Theme now and replaces at index.
      themes_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void addThemes(Theme value) {
      value.getClass();
  ensureThemesIsMutable();
      // Appends one Theme.
      themes_.add(value);
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void addThemes(
        int index, Theme value) {
      value.getClass();
  ensureThemesIsMutable();
      // Inserts at index, shifting later themes right.
      themes_.add(index, value);
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void addThemes(
        Theme.Builder builderForValue) {
      ensureThemesIsMutable();
      // Builds and appends.
      themes_.add(builderForValue.build());
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void addThemes(
        int index, Theme.Builder builderForValue) {
      ensureThemesIsMutable();
      // Builds and inserts.
      themes_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void addAllThemes(
        java.lang.Iterable<? extends Theme> values) {
      ensureThemesIsMutable();
      // Appends all values in order.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, themes_);
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void clearThemes() {
      // Replaces the list with the empty immutable one.
      themes_ = emptyProtobufList();
    }
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    private void removeThemes(int index) {
      ensureThemesIsMutable();
      // Later themes shift down one index.
      themes_.remove(index);
    }

    /**
     * Tag 48 (6 << 3 | 0) for progression_type.
     */
    public static final int PROGRESSION_TYPE_FIELD_NUMBER = 6;
    /**
     * A plain int32; no enum or range check is applied here.
     */
    private int progressionType_;
    /**
     * <code>int32 progression_type = 6;</code>
     * @return The progressionType.
     */
    @java.lang.Override
    public int getProgressionType() {
      return progressionType_;
    }
    /**
     * <code>int32 progression_type = 6;</code>
     * @param value The progressionType to set.
     */
    private void setProgressionType(int value) {
      
      // Stored as given.
      progressionType_ = value;
    }
    /**
     * <code>int32 progression_type = 6;</code>
     */
    private void clearProgressionType() {
      
      // Reset to 0, so field 6 is omitted.
      progressionType_ = 0;
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fields go out in number order 1 to 6; a Save with only defaults and no progression writes
      // zero bytes.
      if (timestamp_ != 0L) {
        output.writeInt64(1, timestamp_);
      }
      if (coins_ != 0) {
        output.writeInt32(2, coins_);
      }
      // Written whenever set, even with all counters at zero: such a Progression still costs 2
      // bytes, tag 26 and length 0, and parses back as present.
      if (progression_ != null) {
        output.writeMessage(3, getProgression());
      }
      for (int i = 0; i < answers_.size(); i++) {
        // One tag-34 entry per Answer, each carrying its own length prefix.
        output.writeMessage(4, answers_.get(i));
      }
      for (int i = 0; i < themes_.size(); i++) {
        // One tag-42 entry per Theme after all answers.
        output.writeMessage(5, themes_.get(i));
      }
      if (progressionType_ != 0) {
        output.writeInt32(6, progressionType_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Cached after the first computation; -1 marks it as not computed yet.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (timestamp_ != 0L) {
        // A timestamp of 1,000,000 needs a 3-byte varint plus 1 tag byte, adding 4.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, timestamp_);
      }
      if (coins_ != 0) {
        // coins 100 adds 2; coins -1 adds 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, coins_);
      }
      if (progression_ != null) {
        // Adds tag, length prefix and the nested size; a set but all-zero Progression adds exactly
        // 2.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, getProgression());
      }
      for (int i = 0; i < answers_.size(); i++) {
        // Each Answer adds its tag, its length varint and its own cached size.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, answers_.get(i));
      }
      for (int i = 0; i < themes_.size(); i++) {
        // Same accounting for each Theme.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, themes_.get(i));
      }
      if (progressionType_ != 0) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(6, progressionType_);
      }
      // Cached for later calls; must agree with writeTo field for field.
      memoizedSerializedSize = size;
      return size;
    }

    public static Save parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Delegates to the runtime with DEFAULT_INSTANCE as prototype; nested messages are parsed
      // through MERGE_FROM_STREAM.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Save parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is passed on to the nested Progression, Answer and Theme parsers.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Save parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Byte-array input, same path.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Save parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Save parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads the whole stream as one Save.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Save parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Save parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Length-prefixed read of one Save; null when the stream is already at its end.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Save parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Save parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Parses from the caller's CodedInputStream.
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Save parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // Builder over the immutable default Save.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Save prototype) {
      // Copies prototype's non-default scalars, its progression if set, and all its answers and
      // themes into a fresh builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code Save}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Save, Builder> implements
        SaveOrBuilder {
      // Construct using com.lanrevio.ninetyfour.percent.save.model.proto.GameData.Save.newBuilder()
      private Builder() {
        // Working Save starts as DEFAULT_INSTANCE; every mutator calls copyOnWrite first so the
        // default and built Saves are never changed.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>int64 timestamp = 1;</code>
       * @return The timestamp.
       */
      @java.lang.Override
      public long getTimestamp() {
        // Reads timestamp from the working instance.
        return instance.getTimestamp();
      }
      /**
       * <code>int64 timestamp = 1;</code>
       * @param value The timestamp to set.
       * @return This builder for chaining.
       */
      public Builder setTimestamp(long value) {
        copyOnWrite();
        // Copy first, then set timestamp.
        instance.setTimestamp(value);
        return this;
      }
      /**
       * <code>int64 timestamp = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearTimestamp() {
        copyOnWrite();
        // Resets timestamp to 0.
        instance.clearTimestamp();
        return this;
      }

      /**
       * <code>int32 coins = 2;</code>
       * @return The coins.
       */
      @java.lang.Override
      public int getCoins() {
        return instance.getCoins();
      }
      /**
       * <code>int32 coins = 2;</code>
       * @param value The coins to set.
       * @return This builder for chaining.
       */
      public Builder setCoins(int value) {
        copyOnWrite();
        // Copy first, then set coins.
        instance.setCoins(value);
        return this;
      }
      /**
       * <code>int32 coins = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearCoins() {
        copyOnWrite();
        // Resets coins to 0.
        instance.clearCoins();
        return this;
      }

      /**
       * <code>Progression progression = 3;</code>
       */
      @java.lang.Override
      public boolean hasProgression() {
        // Reports whether the working instance's progression_ is non-null.
        return instance.hasProgression();
      }
      /**
       * <code>Progression progression = 3;</code>
       */
      @java.lang.Override
      public Progression getProgression() {
        // Returns the shared default Progression when none is set.
        return instance.getProgression();
      }
      /**
       * <code>Progression progression = 3;</code>
       */
      public Builder setProgression(Progression value) {
        copyOnWrite();
        // Copy first; a null Progression then fails inside the message's setter.
        instance.setProgression(value);
        return this;
        }
      /**
       * <code>Progression progression = 3;</code>
       */
      public Builder setProgression(
          Progression.Builder builderForValue) {
        copyOnWrite();
        // Copy first, then store the built Progression.
        instance.setProgression(builderForValue);
        return this;
      }
      /**
       * <code>Progression progression = 3;</code>
       */
      public Builder mergeProgression(Progression value) {
        copyOnWrite();
        // The merge runs on the builder's private copy; the message's mergeProgression decides
        // between merging and replacing.
        instance.mergeProgression(value);
        return this;
      }
      /**
       * <code>Progression progression = 3;</code>
       */
      public Builder clearProgression() {  copyOnWrite();
        // After clearing, hasProgression is false and writeTo omits field 3.
        instance.clearProgression();
        return this;
      }

      /**
       * <code>repeated Answer answers = 4;</code>
       */
      @java.lang.Override
      public java.util.List<Answer> getAnswersList() {
        // Unmodifiable view; changes must go through the builder's methods so copyOnWrite runs.
        return java.util.Collections.unmodifiableList(
            instance.getAnswersList());
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      @java.lang.Override
      public int getAnswersCount() {
        // Count of answers in the working instance.
        return instance.getAnswersCount();
      }/**
       * <code>repeated Answer answers = 4;</code>
       */
      @java.lang.Override
      public Answer getAnswers(int index) {
        // Index must be inside the list.
        return instance.getAnswers(index);
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder setAnswers(
          int index, Answer value) {
        copyOnWrite();
        // Copy first, then replace the Answer at index.
        instance.setAnswers(index, value);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder setAnswers(
          int index, Answer.Builder builderForValue) {
        copyOnWrite();
        // Builds the given builder and replaces at index.
        instance.setAnswers(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder addAnswers(Answer value) {
        copyOnWrite();
        // Copy first, then append one Answer.
        instance.addAnswers(value);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder addAnswers(
          int index, Answer value) {
        copyOnWrite();
        // Copy first, then insert at index.
        instance.addAnswers(index, value);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder addAnswers(
          Answer.Builder builderForValue) {
        copyOnWrite();
        // Builds and appends.
        instance.addAnswers(builderForValue);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder addAnswers(
          int index, Answer.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts.
        instance.addAnswers(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder addAllAnswers(
          java.lang.Iterable<? extends Answer> values) {
        copyOnWrite();
        // Appends all values to the working copy in order.
        instance.addAllAnswers(values);
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder clearAnswers() {
        copyOnWrite();
        // Resets answers to the empty immutable list.
        instance.clearAnswers();
        return this;
      }
      /**
       * <code>repeated Answer answers = 4;</code>
       */
      public Builder removeAnswers(int index) {
        copyOnWrite();
        // Removes one Answer from the working copy.
        instance.removeAnswers(index);
        return this;
      }

      /**
       * <code>repeated Theme themes = 5;</code>
       */
      @java.lang.Override
      public java.util.List<Theme> getThemesList() {
        // Unmodifiable view over the working theme list.
        return java.util.Collections.unmodifiableList(
            instance.getThemesList());
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      @java.lang.Override
      public int getThemesCount() {
        // Count of themes in the working instance.
        return instance.getThemesCount();
      }/**
       * <code>repeated Theme themes = 5;</code>
       */
      @java.lang.Override
      public Theme getThemes(int index) {
        // Index must be inside the list.
        return instance.getThemes(index);
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder setThemes(
          int index, Theme value) {
        copyOnWrite();
        // Copy first, then replace the Theme at index.
        instance.setThemes(index, value);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder setThemes(
          int index, Theme.Builder builderForValue) {
        copyOnWrite();
        // Builds and replaces at index.
        instance.setThemes(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder addThemes(Theme value) {
        copyOnWrite();
        // Copy first, then append one Theme.
        instance.addThemes(value);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder addThemes(
          int index, Theme value) {
        copyOnWrite();
        // Copy first, then insert at index.
        instance.addThemes(index, value);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder addThemes(
          Theme.Builder builderForValue) {
        copyOnWrite();
        // Builds and appends.
        instance.addThemes(builderForValue);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder addThemes(
          int index, Theme.Builder builderForValue) {
        copyOnWrite();
        // Builds and inserts.
        instance.addThemes(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder addAllThemes(
          java.lang.Iterable<? extends Theme> values) {
        copyOnWrite();
        // Appends all values in order.
        instance.addAllThemes(values);
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder clearThemes() {
        copyOnWrite();
        // Resets themes to the empty immutable list.
        instance.clearThemes();
        return this;
      }
      /**
       * <code>repeated Theme themes = 5;</code>
       */
      public Builder removeThemes(int index) {
        copyOnWrite();
        // Removes one Theme from the working copy.
        instance.removeThemes(index);
        return this;
      }

      /**
       * <code>int32 progression_type = 6;</code>
       * @return The progressionType.
       */
      @java.lang.Override
      public int getProgressionType() {
        // Reads progression_type from the working instance.
        return instance.getProgressionType();
      }
      /**
       * <code>int32 progression_type = 6;</code>
       * @param value The progressionType to set.
       * @return This builder for chaining.
       */
      public Builder setProgressionType(int value) {
        copyOnWrite();
        // Copy first, then set progression_type.
        instance.setProgressionType(value);
        return this;
      }
      /**
       * <code>int32 progression_type = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearProgressionType() {
        copyOnWrite();
        // Resets progression_type to 0.
        instance.clearProgressionType();
        return this;
      }

    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Dispatch for every reflective operation on Save; unlisted operations throw at the end.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh Save with zero scalars, a null progression and empty lists.
          return new Save();
        }
        case IS_INITIALIZED: {
          // No required fields, so nothing is checked.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the answer and theme lists; progression_ is a message reference and needs no
          // step here.
          answers_.makeImmutable();
          themes_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          // New Builder over DEFAULT_INSTANCE.
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor =
              (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          Save other = (Save) arg1;
          // A timestamp of 0 in other counts as absent; a non-zero one replaces this timestamp in
          // a merge.
          timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_,
              other.timestamp_ != 0L, other.timestamp_);
          coins_ = visitor.visitInt(coins_ != 0, coins_,
              other.coins_ != 0, other.coins_);
          // If both sides hold a Progression the merge visitor combines them field by field; if
          // only one side does, that one is kept.
          progression_ = visitor.visitMessage(progression_, other.progression_);
          // Lists append: merging Saves with 3 and 2 answers gives 5, duplicates included.
          answers_ = visitor.visitList(answers_, other.answers_);
          themes_ = visitor.visitList(themes_, other.themes_);
          // Same replace-if-non-zero rule for progression_type.
          progressionType_ = visitor.visitInt(progressionType_ != 0, progressionType_,
              other.progressionType_ != 0, other.progressionType_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Save, unlike Theme, reads the registry from arg1 because it parses nested messages.
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // readTag returns 0 at end of input, ending the loop.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  // Tag 8, timestamp; a later occurrence overwrites an earlier one.
                  timestamp_ = input.readInt64();
                  break;
                }
                case 16: {
                  // Tag 16, coins.
                  coins_ = input.readInt32();
                  break;
                }
                // Tag 26, the nested Progression.
                case 26: {
                  // merge into an already present progression
                  Progression.Builder subBuilder = null;
                  if (progression_ != null) {
                    subBuilder = progression_.toBuilder();
                  }
                  // The newly read Progression briefly replaces progression_, then is merged over
                  // the saved builder, so fields set only in an earlier occurrence survive; stars
                  // 4 in one occurrence and max_level 2 in a later one give both.
                  progression_ = input.readMessage(Progression.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(progression_);
                    // buildPartial skips the initialization check, which Progression never fails
                    // since none of its fields is required.
                    progression_ = subBuilder.buildPartial();
                  }
                  break;
                }
                case 34: {
                  // Tag 34; the answer list is copied once if frozen before appending.
                  if (!answers_.isModifiable()) {
                    answers_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(answers_);
                  }
                  // Parses one length-prefixed Answer with the caller's registry and appends it in
                  // input order.
                  answers_.add(
                      input.readMessage(Answer.parser(), extensionRegistry));
                  break;
                }
                case 42: {
                  // Tag 42; same copy-once guard for themes.
                  if (!themes_.isModifiable()) {
                    themes_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(themes_);
                  }
                  // Parses one Theme and appends it.
                  themes_.add(
                      input.readMessage(Theme.parser(), extensionRegistry));
                  break;
                }
                case 48: {
                  // Tag 48, progression_type.
                  progressionType_ = input.readInt32();
                  break;
                }
                default: {
                  // Unknown fields are skipped and not kept; an end-group tag also ends the loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wraps the parse error with the partly read Save attached.
            throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other IOExceptions become InvalidProtocolBufferException before wrapping.
            throw new java.lang.RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // Returned for the query and after a completed stream merge.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation of the single shared Save parser under the Save.class
          // lock.
          com.google.protobuf.Parser<Save> parser = PARSER;
          if (parser == null) {
            synchronized (Save.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Save>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
      }
      // Reached only for an unlisted operation.
      throw new UnsupportedOperationException();
    }


    /**
     * Shared immutable prototype Save used by parsing and newBuilder.
     */
    private static final Save DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Save();
      // Freezes the default's empty lists so it can be shared.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Save getDefaultInstance() {
      // Always the same instance.
      return DEFAULT_INSTANCE;
    }

    /**
     * Null until first requested; volatile for safe publication.
     */
    private static volatile com.google.protobuf.Parser<Save> PARSER;

    public static com.google.protobuf.Parser<Save> parser() {
      // Returns the lazily created parser through GET_PARSER.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by Save and Save.Builder, so code that only reads a save can accept
   * either.
   */
  public interface SaveOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>int64 timestamp = 1;</code>
     * @return The timestamp.
     */
    long getTimestamp();

    /**
     * <code>int32 coins = 2;</code>
     * @return The coins.
     */
    int getCoins();

    /**
     * <code>Progression progression = 3;</code>
     */
    boolean hasProgression();
    /**
     * <code>Progression progression = 3;</code>
     */
    Progression getProgression();

    /**
     * <code>repeated Answer answers = 4;</code>
     */
    java.util.List<Answer> 
        getAnswersList();
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    Answer getAnswers(int index);
    /**
     * <code>repeated Answer answers = 4;</code>
     */
    int getAnswersCount();

    /**
     * <code>repeated Theme themes = 5;</code>
     */
    java.util.List<Theme> 
        getThemesList();
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    Theme getThemes(int index);
    /**
     * <code>repeated Theme themes = 5;</code>
     */
    int getThemesCount();

    /**
     * <code>int32 progression_type = 6;</code>
     * @return The progressionType.
     */
    int getProgressionType();
  }

}
