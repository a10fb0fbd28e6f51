/*
 * Shows progress as one of 252 pre-rendered drawables set as the view's background.
 * updatePercentProgress maps a fraction in (0, 1] to a frame index from 0 to 251 and stores it in
 * a single shared UiUpdater. It then posts that runnable to a Handler. When the runnable runs, it
 * looks the index up in the static ids_ table through getResourceId and sets the matching
 * background. The constructor must fill ids_ before any lookup; this holds because getResourceId
 * is only reached from the UiUpdater of a constructed ProgressBar.
 */
package welvitro.heroOfShaolin.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import welvitro.heroOfShaolin.R;
import welvitro.heroOfShaolin.utilities.Assert;
import welvitro.heroOfShaolin.utilities.Logger;

/*
 * View containing 252 different images. Contains logic for updating the
 * image resource appropriately.
 */
public class ProgressBar extends View {

   private Logger logger_ = new Logger("ProgressBar");
   /**
    * Created with the no-argument constructor while the view is being built, so it is bound to the
    * Looper of the constructing thread. Posted UiUpdater runs execute on that thread, and that is
    * where the background is changed.
    */
   private Handler uiHandler_ = new Handler();
   /**
    * One runnable is reused for every update. If several updates are posted before it runs, each
    * run reads the latest increment, so intermediate frames are skipped rather than shown in turn.
    */
   private UiUpdater uiUpdater_ = new UiUpdater();
   /**
    * Number of frames, so valid frame indices are 0 to INCREMENTS - 1, that is 0 to 251. This must
    * match the entries assigned in the constructor and the 251 used for scaling in
    * updatePercentProgress.
    */
   private static final int INCREMENTS = 252;
   /**
    * Static, so the table is shared by all ProgressBar instances. Each constructor rewrites it
    * with the same resource IDs, and it holds only default values until the first view has been
    * constructed.
    */
   private static int[] ids_ = new int[INCREMENTS];
   
   /**
    * This two-argument form is the one the layout inflater uses. Besides passing its arguments to
    * View, it fills the shared frame table.
    */
   public ProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Index i must hold progress_bar i, because getResourceId indexes this table directly by
      // increment. Adding or removing frames means changing INCREMENTS, the 251 multiplier and the
      // last frame's index 251 together.
      ids_[0] = R.drawable.progress_bar0;
      ids_[1] = R.drawable.progress_bar1;
      ids_[2] = R.drawable.progress_bar2;
      ids_[3] = R.drawable.progress_bar3;
      ids_[4] = R.drawable.progress_bar4;
      ids_[5] = R.drawable.progress_bar5;
      ids_[6] = R.drawable.progress_bar6;
      ids_[7] = R.drawable.progress_bar7;
      ids_[8] = R.drawable.progress_bar8;
      ids_[9] = R.drawable.progress_bar9;
      ids_[10] = R.drawable.progress_bar10;
      ids_[11] = R.drawable.progress_bar11;
      ids_[12] = R.drawable.progress_bar12;
      ids_[13] = R.drawable.progress_bar13;
      ids_[14] = R.drawable.progress_bar14;
      ids_[15] = R.drawable.progress_bar15;
      ids_[16] = R.drawable.progress_bar16;
      ids_[17] = R.drawable.progress_bar17;
      ids_[18] = R.drawable.progress_bar18;
      ids_[19] = R.drawable.progress_bar19;
      ids_[20] = R.drawable.progress_bar20;
      ids_[21] = R.drawable.progress_bar21;
      ids_[22] = R.drawable.progress_bar22;
      ids_[23] = R.drawable.progress_bar23;
      ids_[24] = R.drawable.progress_bar24;
      ids_[25] = R.drawable.progress_bar25;
      ids_[26] = R.drawable.progress_bar26;
      ids_[27] = R.drawable.progress_bar27;
      ids_[28] = R.drawable.progress_bar28;
      ids_[29] = R.drawable.progress_bar29;
      ids_[30] = R.drawable.progress_bar30;
      ids_[31] = R.drawable.progress_bar31;
      ids_[32] = R.drawable.progress_bar32;
      ids_[33] = R.drawable.progress_bar33;
      ids_[34] = R.drawable.progress_bar34;
      ids_[35] = R.drawable.progress_bar35;
      ids_[36] = R.drawable.progress_bar36;
      ids_[37] = R.drawable.progress_bar37;
      ids_[38] = R.drawable.progress_bar38;
      ids_[39] = R.drawable.progress_bar39;
      ids_[40] = R.drawable.progress_bar40;
      ids_[41] = R.drawable.progress_bar41;
      ids_[42] = R.drawable.progress_bar42;
      ids_[43] = R.drawable.progress_bar43;
      ids_[44] = R.drawable.progress_bar44;
      ids_[45] = R.drawable.progress_bar45;
      ids_[46] = R.drawable.progress_bar46;
      ids_[47] = R.drawable.progress_bar47;
      ids_[48] = R.drawable.progress_bar48;
      ids_[49] = R.drawable.progress_bar49;
      ids_[50] = R.drawable.progress_bar50;
      ids_[51] = R.drawable.progress_bar51;
      ids_[52] = R.drawable.progress_bar52;
      ids_[53] = R.drawable.progress_bar53;
      ids_[54] = R.drawable.progress_bar54;
      ids_[55] = R.drawable.progress_bar55;
      ids_[56] = R.drawable.progress_bar56;
      ids_[57] = R.drawable.progress_bar57;
      ids_[58] = R.drawable.progress_bar58;
      ids_[59] = R.drawable.progress_bar59;
      ids_[60] = R.drawable.progress_bar60;
      ids_[61] = R.drawable.progress_bar61;
      ids_[62] = R.drawable.progress_bar62;
      ids_[63] = R.drawable.progress_bar63;
      ids_[64] = R.drawable.progress_bar64;
      ids_[65] = R.drawable.progress_bar65;
      ids_[66] = R.drawable.progress_bar66;
      ids_[67] = R.drawable.progress_bar67;
      ids_[68] = R.drawable.progress_bar68;
      ids_[69] = R.drawable.progress_bar69;
      ids_[70] = R.drawable.progress_bar70;
      ids_[71] = R.drawable.progress_bar71;
      ids_[72] = R.drawable.progress_bar72;
      ids_[73] = R.drawable.progress_bar73;
      ids_[74] = R.drawable.progress_bar74;
      ids_[75] = R.drawable.progress_bar75;
      ids_[76] = R.drawable.progress_bar76;
      ids_[77] = R.drawable.progress_bar77;
      ids_[78] = R.drawable.progress_bar78;
      ids_[79] = R.drawable.progress_bar79;
      ids_[80] = R.drawable.progress_bar80;
      ids_[81] = R.drawable.progress_bar81;
      ids_[82] = R.drawable.progress_bar82;
      ids_[83] = R.drawable.progress_bar83;
      ids_[84] = R.drawable.progress_bar84;
      ids_[85] = R.drawable.progress_bar85;
      ids_[86] = R.drawable.progress_bar86;
      ids_[87] = R.drawable.progress_bar87;
      ids_[88] = R.drawable.progress_bar88;
      ids_[89] = R.drawable.progress_bar89;
      ids_[90] = R.drawable.progress_bar90;
      ids_[91] = R.drawable.progress_bar91;
      ids_[92] = R.drawable.progress_bar92;
      ids_[93] = R.drawable.progress_bar93;
      ids_[94] = R.drawable.progress_bar94;
      ids_[95] = R.drawable.progress_bar95;
      ids_[96] = R.drawable.progress_bar96;
      ids_[97] = R.drawable.progress_bar97;
      ids_[98] = R.drawable.progress_bar98;
      ids_[99] = R.drawable.progress_bar99;
      ids_[100] = R.drawable.progress_bar100;
      ids_[101] = R.drawable.progress_bar101;
      ids_[102] = R.drawable.progress_bar102;
      ids_[103] = R.drawable.progress_bar103;
      ids_[104] = R.drawable.progress_bar104;
      ids_[105] = R.drawable.progress_bar105;
      ids_[106] = R.drawable.progress_bar106;
      ids_[107] = R.drawable.progress_bar107;
      ids_[108] = R.drawable.progress_bar108;
      ids_[109] = R.drawable.progress_bar109;
      ids_[110] = R.drawable.progress_bar110;
      ids_[111] = R.drawable.progress_bar111;
      ids_[112] = R.drawable.progress_bar112;
      ids_[113] = R.drawable.progress_bar113;
      ids_[114] = R.drawable.progress_bar114;
      ids_[115] = R.drawable.progress_bar115;
      ids_[116] = R.drawable.progress_bar116;
      ids_[117] = R.drawable.progress_bar117;
      ids_[118] = R.drawable.progress_bar118;
      ids_[119] = R.drawable.progress_bar119;
      ids_[120] = R.drawable.progress_bar120;
      ids_[121] = R.drawable.progress_bar121;
      ids_[122] = R.drawable.progress_bar122;
      ids_[123] = R.drawable.progress_bar123;
      ids_[124] = R.drawable.progress_bar124;
      ids_[125] = R.drawable.progress_bar125;
      ids_[126] = R.drawable.progress_bar126;
      ids_[127] = R.drawable.progress_bar127;
      ids_[128] = R.drawable.progress_bar128;
      ids_[129] = R.drawable.progress_bar129;
      ids_[130] = R.drawable.progress_bar130;
      ids_[131] = R.drawable.progress_bar131;
      ids_[132] = R.drawable.progress_bar132;
      ids_[133] = R.drawable.progress_bar133;
      ids_[134] = R.drawable.progress_bar134;
      ids_[135] = R.drawable.progress_bar135;
      ids_[136] = R.drawable.progress_bar136;
      ids_[137] = R.drawable.progress_bar137;
      ids_[138] = R.drawable.progress_bar138;
      ids_[139] = R.drawable.progress_bar139;
      ids_[140] = R.drawable.progress_bar140;
      ids_[141] = R.drawable.progress_bar141;
      ids_[142] = R.drawable.progress_bar142;
      ids_[143] = R.drawable.progress_bar143;
      ids_[144] = R.drawable.progress_bar144;
      ids_[145] = R.drawable.progress_bar145;
      ids_[146] = R.drawable.progress_bar146;
      ids_[147] = R.drawable.progress_bar147;
      ids_[148] = R.drawable.progress_bar148;
      ids_[149] = R.drawable.progress_bar149;
      ids_[150] = R.drawable.progress_bar150;
      ids_[151] = R.drawable.progress_bar151;
      ids_[152] = R.drawable.progress_bar152;
      ids_[153] = R.drawable.progress_bar153;
      ids_[154] = R.drawable.progress_bar154;
      ids_[155] = R.drawable.progress_bar155;
      ids_[156] = R.drawable.progress_bar156;
      ids_[157] = R.drawable.progress_bar157;
      ids_[158] = R.drawable.progress_bar158;
      ids_[159] = R.drawable.progress_bar159;
      ids_[160] = R.drawable.progress_bar160;
      ids_[161] = R.drawable.progress_bar161;
      ids_[162] = R.drawable.progress_bar162;
      ids_[163] = R.drawable.progress_bar163;
      ids_[164] = R.drawable.progress_bar164;
      ids_[165] = R.drawable.progress_bar165;
      ids_[166] = R.drawable.progress_bar166;
      ids_[167] = R.drawable.progress_bar167;
      ids_[168] = R.drawable.progress_bar168;
      ids_[169] = R.drawable.progress_bar169;
      ids_[170] = R.drawable.progress_bar170;
      ids_[171] = R.drawable.progress_bar171;
      ids_[172] = R.drawable.progress_bar172;
      ids_[173] = R.drawable.progress_bar173;
      ids_[174] = R.drawable.progress_bar174;
      ids_[175] = R.drawable.progress_bar175;
      ids_[176] = R.drawable.progress_bar176;
      ids_[177] = R.drawable.progress_bar177;
      ids_[178] = R.drawable.progress_bar178;
      ids_[179] = R.drawable.progress_bar179;
      ids_[180] = R.drawable.progress_bar180;
      ids_[181] = R.drawable.progress_bar181;
      ids_[182] = R.drawable.progress_bar182;
      ids_[183] = R.drawable.progress_bar183;
      ids_[184] = R.drawable.progress_bar184;
      ids_[185] = R.drawable.progress_bar185;
      ids_[186] = R.drawable.progress_bar186;
      ids_[187] = R.drawable.progress_bar187;
      ids_[188] = R.drawable.progress_bar188;
      ids_[189] = R.drawable.progress_bar189;
      ids_[190] = R.drawable.progress_bar190;
      ids_[191] = R.drawable.progress_bar191;
      ids_[192] = R.drawable.progress_bar192;
      ids_[193] = R.drawable.progress_bar193;
      ids_[194] = R.drawable.progress_bar194;
      ids_[195] = R.drawable.progress_bar195;
      ids_[196] = R.drawable.progress_bar196;
      ids_[197] = R.drawable.progress_bar197;
      ids_[198] = R.drawable.progress_bar198;
      ids_[199] = R.drawable.progress_bar199;
      ids_[200] = R.drawable.progress_bar200;
      ids_[201] = R.drawable.progress_bar201;
      ids_[202] = R.drawable.progress_bar202;
      ids_[203] = R.drawable.progress_bar203;
      ids_[204] = R.drawable.progress_bar204;
      ids_[205] = R.drawable.progress_bar205;
      ids_[206] = R.drawable.progress_bar206;
      ids_[207] = R.drawable.progress_bar207;
      ids_[208] = R.drawable.progress_bar208;
      ids_[209] = R.drawable.progress_bar209;
      ids_[210] = R.drawable.progress_bar210;
      ids_[211] = R.drawable.progress_bar211;
      ids_[212] = R.drawable.progress_bar212;
      ids_[213] = R.drawable.progress_bar213;
      ids_[214] = R.drawable.progress_bar214;
      ids_[215] = R.drawable.progress_bar215;
      ids_[216] = R.drawable.progress_bar216;
      ids_[217] = R.drawable.progress_bar217;
      ids_[218] = R.drawable.progress_bar218;
      ids_[219] = R.drawable.progress_bar219;
      ids_[220] = R.drawable.progress_bar220;
      ids_[221] = R.drawable.progress_bar221;
      ids_[222] = R.drawable.progress_bar222;
      ids_[223] = R.drawable.progress_bar223;
      ids_[224] = R.drawable.progress_bar224;
      ids_[225] = R.drawable.progress_bar225;
      ids_[226] = R.drawable.progress_bar226;
      ids_[227] = R.drawable.progress_bar227;
      ids_[228] = R.drawable.progress_bar228;
      ids_[229] = R.drawable.progress_bar229;
      ids_[230] = R.drawable.progress_bar230;
      ids_[231] = R.drawable.progress_bar231;
      ids_[232] = R.drawable.progress_bar232;
      ids_[233] = R.drawable.progress_bar233;
      ids_[234] = R.drawable.progress_bar234;
      ids_[235] = R.drawable.progress_bar235;
      ids_[236] = R.drawable.progress_bar236;
      ids_[237] = R.drawable.progress_bar237;
      ids_[238] = R.drawable.progress_bar238;
      ids_[239] = R.drawable.progress_bar239;
      ids_[240] = R.drawable.progress_bar240;
      ids_[241] = R.drawable.progress_bar241;
      ids_[242] = R.drawable.progress_bar242;
      ids_[243] = R.drawable.progress_bar243;
      ids_[244] = R.drawable.progress_bar244;
      ids_[245] = R.drawable.progress_bar245;
      ids_[246] = R.drawable.progress_bar246;
      ids_[247] = R.drawable.progress_bar247;
      ids_[248] = R.drawable.progress_bar248;
      ids_[249] = R.drawable.progress_bar249;
      ids_[250] = R.drawable.progress_bar250;
      // Index 251 is the full frame: updatePercentProgress yields it for a percent of exactly 1.0,
      // and getResourceId falls back to it for any increment of 252 or more.
      ids_[251] = R.drawable.progress_bar251;
   }
  
   /*
    * Updates the progress bar to the (0.0, 1.0] percentage specified.
    */
   public void updatePercentProgress(double percent) {
      // Zero, negative and over-one values return without posting anything, so the frame already
      // on screen stays. A NaN percent passes this check because both comparisons are false, and
      // the cast below turns it into frame 0.
      if (percent <= 0.0 || percent > 1.0) {
         // invalid; immediately return
         return;
      }

      // Scales by 251 rather than 252 so that exactly 1.0 lands on the last valid index, and the
      // cast truncates toward zero. For example, 1.0 gives 251, 0.5 gives 125.5 and shows 125, and
      // 0.003 gives 0.753 and shows frame 0.
      int increment = (int) (percent * 251.0);
      // After the range check above, increment is at most 251, so this condition holds for every
      // accepted percent.
      Assert.isTrue(increment < INCREMENTS);
      // The value is stored before posting so the queued run can read it. The run happens later on
      // the handler's thread, not during this call.
      uiUpdater_.setIncrement(increment);
      uiHandler_.post(uiUpdater_);
   }
   
   /*
    * Returns the resource ID for the specified numerical value of the
    * appropriate resource for the progress bar.
    */
   private static int getResourceId(int increment) {
      // Zero is only a placeholder; both branches below overwrite it.
      int outputId = 0;
      // Indices past the table clamp to the last frame instead of indexing out of bounds, so 300
      // gives ids_[251]. The increment is expected to be non-negative, and updatePercentProgress
      // only supplies 0 to 251.
      if (increment >= INCREMENTS) {
         outputId = ids_[251];
      } else {
         outputId = ids_[increment];
      }
      return outputId;
   }
   
   /*
    * Handles changing the appearance of the ProgressBar from the UI
    * thread.
    */
   class UiUpdater implements Runnable {
      
      private Logger logger_ = new Logger("UiUpdater");
      /**
       * Holds the most recent frame index given by updatePercentProgress. It starts at 0, so a run
       * before any set shows the first frame.
       */
      private int increment_ = 0;
      
      public UiUpdater() {}
      
      /*
       * Thread-safe call for setting the different increment of the 
       * resource.
       */
      public void setIncrement(int increment) {
         // Only stores the index; nothing is drawn until the posted run executes.
         increment_ = increment;
      }
      
      /*
       * Sets the display of the progress bar to display the appropriate
       * progress indicator.
       */
      @Override
      public void run() {
         // UiUpdater is a non-static inner class, so this calls setBackgroundResource on the
         // enclosing ProgressBar. It uses whatever increment_ holds at the moment the handler runs
         // it.
         setBackgroundResource(getResourceId(increment_));
      }
   }
}
