/*
 * Subclasses FirebaseMessagingService without overriding anything, so only the base class
 * behaviour applies.
 */
package com.quatetro.erolt;

import com.google.firebase.messaging.FirebaseMessagingService;

public class QuatetroFirebaseMessagingService extends FirebaseMessagingService {
}
