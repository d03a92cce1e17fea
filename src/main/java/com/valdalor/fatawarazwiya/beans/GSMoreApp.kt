package com.valdalor.fatawarazwiya.beans

/** One of the maker's other apps shown in the exit dialog: its name, icon link and store link. */
class GSMoreApp(var name: String, var img: String, var url: String)
