/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.example.network.bean;

public class GetProgressResponse {
}
