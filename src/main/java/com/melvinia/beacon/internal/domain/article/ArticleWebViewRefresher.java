/*
 * Runnable that forces an article web view to reload from scratch by turning off caching, clearing
 * the cache, then redrawing it.
 */
package com.melvinia.beacon.internal.domain.article;

final class ArticleWebViewRefresher implements Runnable {
  final BeaconArticleWebView view;

  ArticleWebViewRefresher(BeaconArticleWebView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    view.setUseCache(false);
    view.clearCache();
    view.invalidate();
  }
}
