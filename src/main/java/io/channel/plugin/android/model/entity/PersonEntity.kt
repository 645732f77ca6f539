/*
 * Carries an optional person type and person id for people.
 */
package io.channel.plugin.android.model.entity

internal interface PersonEntity {
    val personType: String?
    val personId: String?
}
