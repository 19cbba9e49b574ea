package com.mp4.maker;

/**
 * Stand-in for the vendor MP4 writer's thread type (written from its callers); only its type is used.
 */
public class MP4Thread extends Thread {
}
