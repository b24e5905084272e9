/*
 * Holds share data: link, title, description, icon and invitation code.
 */
package com.share

class ShareInfo {
    lateinit var url: String
    lateinit var title: String
    lateinit var description: String
    lateinit var icon: String
    lateinit var invitationCode: String
}
