// Stand-in for the maker's common ad-server reply: no member of it is used.
package com.common.module.model

class AdDataResponse
