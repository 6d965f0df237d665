package com.landerex;

/**
 * One violation record of a driver's query.
 */
public class driverwfinfo extends wfinfo {
}
