package com.fenbetix.util;

import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * The tokenizer of MibParser: a plain StreamTokenizer over the MIB text.
 */
class MibLexer extends StreamTokenizer
{
    MibLexer(Reader reader)
    {
        super(reader);
    }
}
