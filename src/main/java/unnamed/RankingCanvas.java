/*
 * Shows the top scorers held in LeagueService and downloads them on first use. A black header
 * shows the title and the scroll arrows. Below it, one 20-pixel row per scorer shows rank, name
 * and goals. While loading is true, only the status text set by the load callbacks is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RankingCanvas extends Canvas implements LoadCallback {
   private Font stringFont;
   private int scrollOffset;
   private String statusText;
   /**
    * True from startLoading until onLoaded; onError leaves it true, so its message stays on
    * screen.
    */
   public boolean loading;

   public RankingCanvas() {
      this.statusText = "";
      this.loading = false;
      this.scrollOffset = 0;
      this.stringFont = Font.getDefaultFont();
      // Falls back to a small monospace font when the default font is taller than 12 px or fewer
      // than 7 lines fit. Example: a 16 px font on a 160 px screen fits 10 lines but fails the
      // height test.
      if(this.stringFont.getHeight() > 12 || this.getHeight() / this.stringFont.getHeight() < 7) {
         this.stringFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      }

      // An empty first slot means no scorers have been loaded yet.
      if(LeagueService.scorerNames[0] == null) {
         this.startLoading();
      }

   }

   public final void onLoaded(Downloader downloader) {
      this.statusText = Strings.DataRetrieved;
      // The parser is constructed only for its effect; paint reads scorerNames and scorerGoals
      // afterwards.
      new LiveMatchParser(downloader.text);
      this.loading = false;
      this.repaint();
   }

   public final void onError(String message) {
      this.statusText = "Error: " + message;
      this.repaint();
   }

   public final void onStart() {
      this.statusText = Strings.Connecting;
      this.repaint();
   }

   public final void onFinish() {
      this.statusText = Strings.ParsingData;
      this.repaint();
   }

   /**
    * Sets loading first, so the next paint shows the status text instead of the list.
    */
   public final void startLoading() {
      this.loading = true;
      String url = LeagueService.buildTopScorerUrl();
      this.statusText = Strings.DownloadingTopScorer;
      Downloader downloader = new Downloader(this, url);
      Thread thread;
      (thread = new Thread(downloader)).start();
   }

   public final void paint(Graphics graphics) {
      int width = this.getWidth();
      int height = this.getHeight();
      int fontHeight = this.stringFont.getHeight();
      int centerX = width / 2;
      graphics.setColor(0, 0, 0);
      // The header band is fontHeight + 2 high. The white fill below starts at fontHeight, so it
      // covers the band's last 2 rows but not the arrows drawn higher up.
      graphics.fillRect(0, 0, width, fontHeight + 2);
      graphics.setFont(this.stringFont);
      graphics.setColor(255, 255, 255);
      graphics.drawString(Strings.TopScorers, centerX, fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
      int arrowY = fontHeight / 2 - 1;
      int top = fontHeight + 2;
      // scroll-up arrow
      if(this.scrollOffset > 0) {
         graphics.drawLine(width - 6, arrowY + 2, width - 2, arrowY + 2);
         graphics.drawLine(width - 5, arrowY + 1, width - 3, arrowY + 1);
         graphics.drawLine(width - 4, arrowY, width - 4, arrowY);
      }

      // scroll-down arrow
      if(LeagueService.scorerNames.length * 20 > height - top) {
         graphics.drawLine(width - 12, arrowY, width - 8, arrowY);
         graphics.drawLine(width - 11, arrowY + 1, width - 9, arrowY + 1);
         graphics.drawLine(width - 10, arrowY + 2, width - 10, arrowY + 2);
      }

      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, fontHeight, this.getWidth(), this.getHeight());
      graphics.setColor(0, 0, 0);
      if(this.loading) {
         graphics.drawString(this.statusText, 2, top, Graphics.TOP | Graphics.LEFT);
      } else {
         // Stops at the first empty slot. Example: with offset 1 and top 14, i = 3 draws "4. name"
         // at y = 14 + 20 * 2 = 54.
         for(int i = this.scrollOffset; i < LeagueService.scorerNames.length; ++i) {
            if(LeagueService.scorerNames[i] == null) {
               return;
            }

            int rowY = top + 20 * (i - this.scrollOffset);
            graphics.drawString(i + 1 + ". " + LeagueService.scorerNames[i], 2, rowY, Graphics.TOP | Graphics.LEFT);
            // Goals are right-aligned, inset from the edge by the width of two digits.
            graphics.drawString(String.valueOf(LeagueService.scorerGoals[i]), width - this.stringFont.stringWidth("55"), rowY, Graphics.TOP | Graphics.RIGHT);
            graphics.drawLine(0, rowY + 20 - 2, width, rowY + 20 - 2);
         }

      }
   }
}
