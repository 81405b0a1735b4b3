package com.mivoria.z1.baiduai.parser;

import com.mivoria.z1.baiduai.exception.UnitError;

/**
 * Turns the text of a voice dialogue service reply into T, or throws the UnitError it reports.
 */
public interface Parser<T> {
    T parse(String response) throws UnitError;
}
