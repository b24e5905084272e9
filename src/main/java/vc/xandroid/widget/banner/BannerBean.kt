package vc.xandroid.widget.banner

/** One banner page, as BannerDataHelper builds it. */
class BannerBean {
    /**
     * Fields default to "" and 0, so a page missing a value never has null text.
     */
    var id: String = ""
    var imageUrl: String = ""
    var linkUrl: String = ""
    var content: String = ""
    var type: Int = 0
    var title: String = ""
}
