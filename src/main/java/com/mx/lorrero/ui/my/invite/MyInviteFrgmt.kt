/*
 * Builds an invite-friends screen from two independent requests, both tagged with the fragment.
 * The user/share response fills a shared ShareInfo and the background image. The share button
 * later passes that same ShareInfo to a DialogShare, so the dialog shows whatever fields have
 * arrived by the time it is tapped. The user/goodFriend response adds each friend object to a
 * ListHelper-backed list and then writes the friend count.
 */
package com.mx.lorrero.ui.my.invite

import android.os.Bundle
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.my.invite.adapter.MyInviteFriendsListAdapter
import com.mx.lorrero.ui.widget.dialog.DialogShare
import com.share.ShareInfo
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.image.gilde.GlideImageView
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.ListHelper
import vc.xandroid.widget.text.AlphaButtonView

class MyInviteFrgmt : BaseFrgmt() {
    /**
     * Lazy because requireView only works once the fragment's view exists; init is the first place
     * that touches it.
     */
    private val listHelper by lazy {
        ListHelper<JsonWrapper>(
            requireView().findViewById(R.id.rvList),
            MyInviteFriendsListAdapter()
        )
    }
    private val dialogShare by lazy { DialogShare(activity) }
    /**
     * One instance is shared: getData writes into it and the share button reads it.
     */
    private val shareInfo by lazy { ShareInfo() }

    override fun layoutId(): Int = R.layout.my_invite

    override fun init(bundle: Bundle?) {
        titleAndBack("邀请好友")
        listHelper.emptyView(R.layout.my_invite_empty_list_view)
        requireView().findViewById<AlphaButtonView>(R.id.btnShare).onClick {
            dialogShare.shareInfo(shareInfo).show()
        }
    }

    override fun getData() {
        //邀请好友
        MyHttp.url("user/share")
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        this.statusOK {
                            this.JsonObj("data") {
                                // getString here reads from the "data" object, not the outer
                                // response.
                                shareInfo.invitationCode = getString(JsonFields.INVITATION_CODE)
                                this.JsonArr(JsonFields.IMAGE) {
                                    this.JsonObj {
                                        // Every element of the image array loads into the same
                                        // ivBg view, so with several elements a later load
                                        // replaces an earlier one.
                                        requireView().findViewById<GlideImageView>(R.id.ivBg)
                                            .load(getString(JsonFields.PICTURE))
                                    }
                                }
                                this.JsonObj(JsonFields.SHARE) {
                                    shareInfo.title = getString("title")
                                    shareInfo.description = getString("content")
                                    // The icon comes from the share object's own image key,
                                    // separate from the image array above.
                                    shareInfo.icon = getString(JsonFields.IMAGE)
                                    shareInfo.url = getString(JsonFields.URL)
                                }

                            }

                        }
                    }
                }
            })
        //我的好友
        MyHttp.url("user/goodFriend")
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        this.statusOK {
                            this.JsonArr("data") {
                                this.JsonObj {
                                    listHelper.addData(this)
                                }
                            }
                            // Runs after every friend is added, and the count comes from
                            // listHelper.size(), so three items give "好友人数：3".
                            listHelper.complete()
                            requireView().findViewById<TextView>(R.id.tvCount).text =
                                "好友人数：${listHelper.size()}"
                        }
                    }
                }
            })
    }
}
