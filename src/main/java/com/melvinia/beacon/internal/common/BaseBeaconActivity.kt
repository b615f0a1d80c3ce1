/*
 * Base activity that starts Koin when created, takes colours and a string resolver from it, and
 * uses those colours on the toolbar, status bar, menu items and back arrow. Subclasses call
 * setupActionBar or setupActionBarWithHomeUp, which go through setupToolbar: it applies the
 * colours and then calls the subclass's initViews. The close result code chains finishing: when a
 * child activity returns it, this activity sets the same result and finishes. A stack of these
 * activities therefore closes together, and finishWithResult starts that chain.
 */
package com.melvinia.beacon.internal.common

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import com.melvinia.beacon.di.KoinAccessor
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.extensions.tintItems
import com.melvinia.beacon.internal.store.StoreState
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject

internal abstract class BaseBeaconActivity : AppCompatActivity(),
  StoreState,
  KoinAccessor {

  protected val colours: BeaconColours by inject()
  protected val stringResolver: BeaconStringResolver by inject()

  internal val primaryColor by lazy { colours.primaryColor }
  internal val primaryColorDark by lazy { colours.primaryColorDark }
  internal val primaryTextColor by lazy { colours.primaryTextColor }
  /**
   * Looked up and cached on first access, so reading it before the layout is set caches null for
   * good.
   */
  val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
  val root: View by lazy { findViewById<View>(R.id.beacon_root) }

  abstract fun initViews()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initKoin()
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menu?.tintItems(primaryTextColor)

    return super.onCreateOptionsMenu(menu)
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the close code triggers this, so results for camera, gallery or attachment requests are
    // left to subclasses.
    if (resultCode == resultCodeClose) {
      setResult(resultCodeClose)
      finish()
    }
  }

  /**
   * Open so subclasses can replace startup; onCreate calls it right after super.onCreate.
   */
  open fun initKoin() {
    KoinInitialiser.start(applicationContext)
  }

  /**
   * Unlike setupActionBarWithHomeUp, skips colouring and initViews, and does nothing when there is
   * no toolbar.
   */
  fun setupHomeNavigation() {
    toolbar?.let { toolbar ->
      setSupportActionBar(toolbar)
      applyNavigationIcon()

      supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
  }

  fun setupActionBar() {
    setupToolbar()
  }

  fun setupActionBarWithHomeUp() {
    setupToolbar()
    applyNavigationIcon()
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  fun disableHomeNavigation() {
    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(false)
      it.setHomeButtonEnabled(false)
    }
  }

  fun finishWithResult(){
    setResult(resultCodeClose)
    finish()
  }

  private fun setupToolbar() {
    toolbar?.let {
      setSupportActionBar(it)
    }
    // Runs even without a toolbar, so the status bar is still coloured and initViews still called.
    applyColours()
    initViews()
  }

  private fun applyColours() {
    toolbar?.setTitleTextColor(primaryTextColor)
    toolbar?.setBackgroundColor(primaryColor)

    window.statusBarColor = primaryColorDark
  }

  private fun applyNavigationIcon() {
    AppCompatResources.getDrawable(this, R.drawable.hs_beacon_ic_back)?.let {
      it.tint(primaryTextColor)
      toolbar?.setNavigationIcon(it)
      supportActionBar?.setHomeAsUpIndicator(it)
    }
  }

  companion object {
    val requestCodeCamera: Int = 1009
    val permissionRequestCode = 1010

    val requestCodeScreenshot = 1004
    val requestCodeAttachment = 1003
    val requestCodeGallery = 1005

    val resultCodeFinish = 2002
    /**
     * Private, so other classes start the close chain only through finishWithResult.
     */
    private val resultCodeClose = 2001
  }
}
