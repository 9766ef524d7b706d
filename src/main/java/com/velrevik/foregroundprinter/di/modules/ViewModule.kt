/*
 * Declares no bindings, so including it in the component adds nothing to the graph.
 */
package com.velrevik.foregroundprinter.di.modules

import dagger.Module

@Module
abstract class ViewModule
