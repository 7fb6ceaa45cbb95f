// Stand-in for AMap's InputtipsQuery: a keyword, the city to search in and whether results must lie in it.
package com.amap.api.services.help

class InputtipsQuery(val keyword: String?, val city: String?) {
    var cityLimit = false
}
