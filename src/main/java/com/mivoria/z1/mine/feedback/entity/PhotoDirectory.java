package com.mivoria.z1.mine.feedback.entity;

/**
 * A folder of photos on the phone that the photo picker can show.
 */
public class PhotoDirectory {
}
