/*
 * An empty event type that carries no data, only its class.
 */
package com.priraro.parser.event;

public class PaySucceedEvent {
}
