package com.velrevik.printer.core
